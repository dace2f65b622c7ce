/*
 * Defines the pre-game packets sent over KryoNet for login, registration, password recovery and
 * version rejection, plus a register method that adds their classes to an endpoint's Kryo. Kryo
 * gives registered classes ids in call order, so client and server must run the same registrations
 * in the same sequence. V1 and V2 forms of login and registration both exist; the V2 forms add
 * bought items or an email. Each packet has a public no-argument constructor and public fields,
 * which Kryo's default field serializer uses to rebuild it.
 */
package com.belteza.mmo.network;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.EndPoint;
import com.fenrivo.mmo.common.network.ServerAddress;
import com.fenrivo.mmo.common.util.V2d;

import java.util.ArrayList;

public class InitialNetwork {
	/**
	 * Outcome carried back to the client in PacketRegisterUserResponse.
	 */
	public enum RegisterStatus {
		OK, ID_OCCUPIED
	}

	public static void register(EndPoint endPoint) {
		Kryo kryo = endPoint.getKryo();
		// Inserting or reordering a line here shifts the ids of every class below it, so both ends
		// must change together.
		kryo.register(ArrayList.class);
		kryo.register(V2d.class);
		kryo.register(ServerAddress.class);
		kryo.register(RegisterStatus.class);
		kryo.register(PacketInitialLogin.class);
		kryo.register(PacketInitialLogged.class);
		kryo.register(PacketRegisterUser.class);
		kryo.register(PacketRegisterUserResponse.class);
		kryo.register(PacketLoginError.class);
		// The protocol-version packet is declared in MMONetwork but registered as part of this
		// initial set.
		kryo.register(MMONetwork.PacketProtocolVersion.class);
		kryo.register(PacketClientTooOld.class);

		// Appended after the V1 classes, so the V1 ids keep their positions.
		kryo.register(PacketInitialLoginV2.class);
		kryo.register(PacketRegisterUserV2.class);

		kryo.register(PacketForgotPassword.class);
		kryo.register(PacketChangePassword.class);
	}
	
	//V1
	public static class PacketInitialLogin {
		/**
		 * Kryo calls the no-argument constructor when it deserializes; removing it breaks decoding
		 * of this packet.
		 */
		public PacketInitialLogin() {
		}

		public PacketInitialLogin(String id) {
			this.id = id;
		}

		public String id;
	}

	/**
	 * Has no fields; the packet's class alone is the message.
	 */
	public static class PacketLoginError {
	}

	//V2
	public static class PacketInitialLoginV2 {
		public PacketInitialLoginV2() {
		}

		public PacketInitialLoginV2(String id, String boughtItems) {
			this.id = id;
			this.boughtItems = boughtItems;
		}

		public String id;
		public String boughtItems;
	}

	public static class PacketInitialLogged {
		public PacketInitialLogged() {
		}

		public PacketInitialLogged(ServerAddress serverAddress, String mapName) {
			super();
			this.serverAddress = serverAddress;
			this.mapName = mapName;
		}

		public ServerAddress serverAddress;
		public String mapName;
	}

	//V1
	public static class PacketRegisterUser {
		public PacketRegisterUser() {
		}

		/**
		 * The characterTexture argument is stored in the characterType field.
		 */
		public PacketRegisterUser(String id, String pass, int characterTexture) {
			super();
			this.id = id;
			this.pass = pass;
			this.characterType = characterTexture;
		}

		public String id;
		public String pass;
		public int characterType;
	}

	public static class PacketRegisterUserResponse {
		public PacketRegisterUserResponse() {
		}

		public PacketRegisterUserResponse(RegisterStatus status) {
			this.status = status;
		}

		public RegisterStatus status;
	}

	//V2
	public static class PacketRegisterUserV2 {
		public PacketRegisterUserV2() {
		}

		/**
		 * Same argument mapping as the V1 packet, with an added email field.
		 */
		public PacketRegisterUserV2(String id, String pass, int characterTexture, String email) {
			super();
			this.id = id;
			this.pass = pass;
			this.characterType = characterTexture;
			this.email = email;
		}

		public String id;
		public String pass;
		public int characterType;
		public String email;
	}
	
	public static class PacketForgotPassword{
		public PacketForgotPassword() {
		}

		public PacketForgotPassword(String loginOrEmail, String lang) {
			super();
			this.loginOrEmail = loginOrEmail;
			this.lang = lang;
		}

		public String loginOrEmail;
		public String lang;
	}
	
	public static class PacketChangePassword{
		public PacketChangePassword() {
		}

		public PacketChangePassword(String userName,
									String oldPassword,
									String newPassword) {
			this.userName = userName;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}

		public String userName;
		public String oldPassword;
		public String newPassword;
	}
	
	/**
	 * Like PacketLoginError, the class itself is the whole signal.
	 */
	public static class PacketClientTooOld{
		//Nothing to do here
	}
	
}
