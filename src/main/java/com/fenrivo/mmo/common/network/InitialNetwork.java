package com.fenrivo.mmo.common.network;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The login server's protocol: log in (answered with the game server's address and the map),
 * register, list the characters to choose from, delete an account, recover or change a password.
 * Account requests are answered with PacketRegisterUserResponse.
 */
public class InitialNetwork {

    public enum RegisterStatus {
        OK, ID_OCCUPIED
    }

    /**
     * Kryo gives ids in registration order, so both ends must register this array in this order.
     * Field types carried inside packets are listed too, not only the packet classes. New classes
     * go at the end.
     */
    public static Class[] packetTypes = {
        ArrayList.class,
        ServerAddress.class,
        RegisterStatus.class,
        PacketInitialLogged.class,
        PacketRegisterUserResponse.class,
        PacketLoginError.class,
        MMONetwork.PacketProtocolVersion.class,
        PacketClientTooOld.class,
        PacketForgotPassword.class,
        PacketChangePassword.class,
        HashMap.class,
        PacketInitialLoginV4.class,
        PacketLoginErrorV2.class,
        PacketRegisterUserV3.class,
        PacketGetAvailableCharacters.class,
        PacketListAvailableCharacters.class,
        PacketDeleteUser.class
    };

    /**
     * data holds the login's fields by name: user, pass, lang, uid, platform, version and others.
     */
    public static class PacketInitialLoginV4 {
        public HashMap<String, String> data;

        public PacketInitialLoginV4() {
        }

        public PacketInitialLoginV4(HashMap<String, String> data) {
            this.data = data;
        }
    }

    public static class PacketInitialLogged {
        public ServerAddress serverAddress;
        public String mapName;

        public PacketInitialLogged() {
        }

        public PacketInitialLogged(ServerAddress serverAddress, String mapName) {
            this.serverAddress = serverAddress;
            this.mapName = mapName;
        }
    }

    /**
     * This packet has no fields; its class alone carries the meaning (no such user or a wrong
     * password).
     */
    public static class PacketLoginError {
    }

    /**
     * message is a text key or the server's own text.
     */
    public static class PacketLoginErrorV2 {
        public String message;

        public PacketLoginErrorV2() {
        }

        public PacketLoginErrorV2(String message) {
            this.message = message;
        }
    }

    public static class PacketClientTooOld {
    }

    public static class PacketRegisterUserResponse {
        public RegisterStatus status;

        public PacketRegisterUserResponse() {
        }

        public PacketRegisterUserResponse(RegisterStatus status) {
            this.status = status;
        }
    }

    public static class PacketRegisterUserV3 {
        public String id;
        public String pass;
        public String race;
        public String look;

        public PacketRegisterUserV3() {
        }

        public PacketRegisterUserV3(String id, String pass, String race, String look) {
            this.id = id;
            this.pass = pass;
            this.race = race;
            this.look = look;
        }
    }

    public static class PacketGetAvailableCharacters {
    }

    /**
     * characters maps each race to its looks; only the races in racesAvailable can be chosen.
     */
    public static class PacketListAvailableCharacters {
        public HashMap<String, ArrayList<String>> characters;
        public ArrayList<String> racesAvailable;

        public PacketListAvailableCharacters() {
        }

        public PacketListAvailableCharacters(HashMap<String, ArrayList<String>> characters, ArrayList<String> racesAvailable) {
            this.characters = characters;
            this.racesAvailable = racesAvailable;
        }
    }

    public static class PacketDeleteUser {
        public String userName;
        public String password;

        public PacketDeleteUser() {
        }

        public PacketDeleteUser(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    public static class PacketForgotPassword {
        public String loginOrEmail;
        public String lang;

        public PacketForgotPassword() {
        }

        public PacketForgotPassword(String loginOrEmail, String lang) {
            this.loginOrEmail = loginOrEmail;
            this.lang = lang;
        }
    }

    public static class PacketChangePassword {
        public String userName;
        public String oldPassword;
        public String newPassword;

        public PacketChangePassword() {
        }

        public PacketChangePassword(String userName, String oldPassword, String newPassword) {
            this.userName = userName;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }
}
