package com.solsadex.android.engine.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solsadex.game.util.L;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView drawn by a renderer with OpenGL ES 1.x on a thread of its own. The thread starts
 * when the surface is created, tells the renderer the surface size whenever it changes, draws
 * frames one after the other, and ends when the surface is destroyed or the view is paused; the
 * renderer then hears that its textures are gone (onSurfaceLost).
 */
public class GLSurfaceView2 extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Draws the frames. All four methods run on the view's GL thread.
	 */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);

		/**
		 * The GL context is gone, and with it every texture it held.
		 */
		void onSurfaceLost();
	}

	private Renderer renderer;
	private GLThread glThread;

	public GLSurfaceView2(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (renderer != null && glThread == null) {
			glThread = new GLThread(holder);
			glThread.start();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (glThread != null) {
			glThread.resize(width, height);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		finishThread();
	}

	/**
	 * Ends the GL thread; it comes back with the next surface.
	 */
	public void onPause() {
		finishThread();
	}

	private void finishThread() {
		if (glThread != null) {
			glThread.finish();
			glThread = null;
		}
	}

	private class GLThread extends Thread {
		private final SurfaceHolder holder;
		private int width;
		private int height;
		private boolean sizeChanged;
		private boolean done;

		GLThread(SurfaceHolder holder) {
			super("GLThread");
			this.holder = holder;
		}

		synchronized void resize(int width, int height) {
			this.width = width;
			this.height = height;
			sizeChanged = true;
			notifyAll();
		}

		void finish() {
			synchronized (this) {
				done = true;
				notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run() {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			EGLConfig[] configs = new EGLConfig[1];
			egl.eglChooseConfig(display, new int[] {EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE}, configs, 1, new int[1]);
			EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
			EGLSurface surface = egl.eglCreateWindowSurface(display, configs[0], holder, null);
			egl.eglMakeCurrent(display, surface, surface, context);
			GL10 gl = (GL10) context.getGL();
			renderer.onSurfaceCreated(gl, configs[0]);
			while (true) {
				int w, h;
				boolean changed;
				synchronized (this) {
					// frames start once the surface has a size
					while (!done && width == 0) {
						try {
							wait();
						} catch (InterruptedException e) {
							done = true;
						}
					}
					if (done) {
						break;
					}
					changed = sizeChanged;
					sizeChanged = false;
					w = width;
					h = height;
				}
				if (changed) {
					renderer.onSurfaceChanged(gl, w, h);
				}
				renderer.onDrawFrame(gl);
				if (!egl.eglSwapBuffers(display, surface) && egl.eglGetError() == EGL11.EGL_CONTEXT_LOST) {
					L.error(this, "EGL context lost");
					break;
				}
			}
			renderer.onSurfaceLost();
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			egl.eglDestroyContext(display, context);
			egl.eglTerminate(display);
		}
	}
}
