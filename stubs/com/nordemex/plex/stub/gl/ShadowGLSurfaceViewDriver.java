/*
 * Stand-in for the GL thread of android.opengl.GLSurfaceView and for the GPU: a Robolectric shadow
 * (registered with shadows= in robolectric.properties). Under Robolectric a GLSurfaceView never calls
 * its renderer, so this one takes the renderer from setRenderer and, while the view is attached and
 * resumed, calls onSurfaceCreated, onSurfaceChanged with the view's size and then onDrawFrame about
 * 60 times a second on a thread of its own, with a GL10 that draws nothing and hands out texture ids.
 * onPause and detaching stop the thread, and so does the next test (Robolectric runs no resetter of a
 * shadow named in robolectric.properties, but replaces its application); queueEvent runs on it;
 * requestRender does nothing.
 */
package com.nordemex.plex.stub.gl;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewDriver extends ShadowGLSurfaceView {

	@RealObject
	private GLSurfaceView view;

	private GLSurfaceView.Renderer renderer;
	private boolean attached;
	private boolean resumed = true;
	private volatile Thread thread;
	private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		this.attached = view.isAttachedToWindow();
		update();
	}

	@Implementation
	@Override
	protected void onResume() {
		resumed = true;
		update();
	}

	@Implementation
	@Override
	protected void onPause() {
		resumed = false;
		update();
	}

	// named apart from ShadowSurfaceView.onAttachedToWindow, which a same-named override would replace
	@Implementation(methodName = "onAttachedToWindow")
	protected void glOnAttachedToWindow() {
		reflector(GLSurfaceViewReflector.class, view).onAttachedToWindow();
		attached = true;
		update();
	}

	@Implementation(methodName = "onDetachedFromWindow")
	protected void glOnDetachedFromWindow() {
		attached = false;
		update();
		reflector(GLSurfaceViewReflector.class, view).onDetachedFromWindow();
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		events.add(r);
	}

	@Implementation
	protected void requestRender() {
	}

	// the views call these through super; the real ones talk to the GL thread this shadow replaces
	@Implementation
	protected void surfaceCreated(android.view.SurfaceHolder holder) {
	}

	@Implementation
	protected void surfaceChanged(android.view.SurfaceHolder holder, int format, int w, int h) {
	}

	@Implementation
	protected void surfaceDestroyed(android.view.SurfaceHolder holder) {
	}

	private synchronized void update() {
		if (renderer != null && attached && resumed) {
			if (thread == null) {
				final Object app = RuntimeEnvironment.application;
				thread = new Thread(() -> run(app), "GLThread stand-in");
				thread.setDaemon(true);
				thread.start();
			}
		} else {
			stop();
		}
	}

	private void stop() {
		Thread t = thread;
		thread = null;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void run(Object app) {
		GL10 gl = newGL10();
		Thread self = Thread.currentThread();
		int w = 0;
		int h = 0;
		boolean created = false;
		while (thread == self && RuntimeEnvironment.application == app) {
			long start = System.currentTimeMillis();
			// サイズが決まるまで（レイアウト前）は待つ
			if (view.getWidth() > 0 && view.getHeight() > 0) {
				if (!created) {
					view.surfaceCreated(view.getHolder());
					renderer.onSurfaceCreated(gl, null);
					created = true;
				}
				if (w != view.getWidth() || h != view.getHeight()) {
					w = view.getWidth();
					h = view.getHeight();
					view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, w, h);
					renderer.onSurfaceChanged(gl, w, h);
				}
				Runnable r;
				while ((r = events.poll()) != null) {
					r.run();
				}
				renderer.onDrawFrame(gl);
			}
			long wait = 16 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(Math.max(1, wait));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// 何も描かないGL10：glGenTexturesだけ番号を渡す
	private static GL10 newGL10() {
		final AtomicInteger lastId = new AtomicInteger();
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, m, args) -> {
			if (m.getName().equals("glGenTextures") && args[1] instanceof int[]) {
				int[] ids = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					ids[(Integer) args[2] + i] = lastId.incrementAndGet();
				}
			}
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "GL10 stand-in";
			}
			return m.getReturnType() == int.class ? 0 : null;
		});
	}

	@ForType(GLSurfaceView.class)
	interface GLSurfaceViewReflector {
		@Direct
		void onAttachedToWindow();

		@Direct
		void onDetachedFromWindow();
	}
}
