package app.render;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1 renderer, for running the game where there is no GPU (under
 * Robolectric): every GL10 call does nothing, except glGenTextures, which hands out new texture names.
 */
public class StubGl {
    public static GL10 create() {
        int[] lastName = {0};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGenTextures")) {
                        int count = (Integer) args[0];
                        int[] names = (int[]) args[1];
                        int offset = (Integer) args[2];
                        for (int i = 0; i < count; i++)
                            names[offset + i] = ++lastName[0];
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class)
                        return false;
                    if (type == int.class)
                        return 0;
                    // glGetString gives null here, where a real GL10 returns text.
                    return null;
                });
    }
}
