/*
 * Stand-in for the device's OpenGL ES 1.x (GL10 and GL11), which Robolectric does not run. It
 * hands out texture names from a counter (glGenTextures), reports no error, and draws nothing:
 * every other call is taken and answers 0. The host driver and the tests draw GameRenderer's
 * frames with it, so the game loop, its tasks and its network run as on the device.
 */
package host;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class StandInGL {
	private StandInGL() {
	}

	public static GL10 create() {
		final AtomicInteger lastTexture = new AtomicInteger();
		return (GL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(), new Class<?>[] {GL11.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						int[] textures = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++) {
							textures[(Integer) args[2] + i] = lastTexture.incrementAndGet();
						}
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) {
						return false;
					} else if (type == int.class) {
						return 0;
					} else if (type == float.class) {
						return 0f;
					}
					return null;
				});
	}
}
