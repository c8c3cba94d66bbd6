/*
 * Drives a GL surface. On creation it enables culling, depth testing and alpha blending; on resize
 * it sets the viewport and a perspective frustum whose aspect comes from fitWidth, fitHeight or
 * the mean side, then the camera view; each frame it clears and calls the overridable drawScene,
 * reporting any exception or error. Both matrices go into the static fields every program shares,
 * with camera and frustum values multiplied by worldScale. Static helpers prepare meshes once
 * before drawing, and WaterDrops draws a textured water surface with three fading drops through
 * the active program.
 */
package app.core;

import static android.opengl.GLES20.*;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.App;

/**
 * Сцена отображения: вью-порт, камера и проекция.
 */
public class SceneRenderer implements GLSurfaceView.Renderer
{
	public boolean fitWidth = false;
	public boolean fitHeight = false;

	/**
	 * Volatile so a write on the GL thread is seen by threads calling isLoaded. Each new renderer
	 * resets it.
	 */
	public static volatile boolean resourcesReady = false;
	/**
	 * Passed by reference as the water surface colour, so edits here tint it.
	 */
	public final float[] color = {1, 1, 1, 1};

	// Параметры камеры
	public float[] cameraEye = {0.0f, -1.0f, 5.0f};
	/**
	 * Also read by WaterDrops.update to place the water tiles.
	 */
	public float[] cameraTarget = {0.0f, 0.0f, 0.0f};
	public float[] cameraUp = {0.0f, 0.0f, 1.0f};

	/**
	 * Half-size of the near plane before the aspect factors and worldScale.
	 */
	public float frustumSize = 0.05f;
	public float nearPlane = 0.1f;
	public float far = 2000;

	public static float viewScaleX, viewScaleY;
	/**
	 * Multiplies every scale passed to prepare.
	 */
	public static float scaleFactor = 1;

	public SceneRenderer()
	{
		resourcesReady = false;
	}

	public static void prepareScaled(Mesh m, float scale, float[] color, Integer texture, float[] translation, boolean mirror)
	{
		prepare(m, new float[]{scale, scale, scale}, color, texture, translation, mirror);
	}

	/**
	 * A mesh with a vertex buffer is left as is, so later calls with other arguments have no
	 * effect. Steps: reset, scale times scaleFactor (2 with factor 1.5 gives 3), flip normals if
	 * mirrored, translate by unscaled t, set colour, apply, then texture.
	 */
	public static void prepare(Mesh m, float[] scaled, float[] color, Integer texture, float[] t, boolean mirror)
	{
		// Меш уже подготовлен
		if (m.vertexBuffer != null) return;
		m.reset();
		if (scaled != null)
		{
			// The caller's array is multiplied in place. prepareScaled passes a fresh array each
			// call.
			scaled[0] *= scaleFactor;
			scaled[1] *= scaleFactor;
			scaled[2] *= scaleFactor;
			Mesh.scale(m, scaled);
		}
		if (mirror) // При зеркальном отображении нормали тоже переворачиваются
		{
			for (int i = 0; i < m.normals.length; i++)
				m.normals[i] *= -1;
		}
		if (t != null) Mesh.translate(m, t[0], t[1], t[2]);
		if (color != null) m.color = color;
		m.apply();
		if (texture != null)
		{
			m.setTextureId(texture);
		}
	}

	/**
	 * Every mesh receives the same colour array by reference.
	 */
	public static void prepareAll(List<Mesh> meshes, float scale, float[] color, Integer texture, float[] t, boolean mirror)
	{
		for (Mesh mesh : meshes)
			prepareScaled(mesh, scale, color, texture, t, mirror);
	}

	public static boolean isLoaded()
	{
		// Needs both the flag and an empty MeshLoader.pendingTasks.
		if (resourcesReady && MeshLoader.pendingTasks.isEmpty()) return true;
		return false;
	}

	/**
	 * Static, shared by all renderers.
	 */
	protected static TextureCache textureCache = new TextureCache();
	protected int frameCount;

	/**
	 * Hook for subclasses, run each frame after clearing; empty here.
	 */
	public void drawScene()
	{

	}

	public void updateCamera()
	{
		// Eye and target go to GL units; up is a direction and stays unscaled.
		Matrix.setLookAtM(Programs.ShaderProgram.viewMatrix, 0, cameraEye[0] * Programs.worldScale, cameraEye[1] * Programs.worldScale, cameraEye[2] * Programs.worldScale, cameraTarget[0] * Programs.worldScale, cameraTarget[1] * Programs.worldScale, cameraTarget[2] * Programs.worldScale, cameraUp[0], cameraUp[1], cameraUp[2]);
	}

	public void hideWaitDialog()
	{
		if (App.menuScreen != null)
		{
			Log.d("Loading", "ActivityAbstract.menu.removeWait()");
			App.menuScreen.hideLoading();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		frameCount++;
		glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Catching Error as well keeps any failure in drawScene from escaping onto the GL thread.
		try
		{
			drawScene();
		} catch (Exception | Error ee)
		{
			App.getErrorReporter().reportException(ee, "Renderer|drawGame()");
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		Log.d("GLES", "onSurfaceChanged width" + width + "   height" + height);
		glViewport(0, 0, width, height);
		// fitWidth wins when both flags are set. Default case, 1080×1920: integer base 1500,
		// factors 0.72 and 1.28, so the near plane spans -36..36 by -64..64 at 100, far at
		// 2,000,000 GL units.
		if (fitWidth)
		{
			viewScaleX = 1f;
			viewScaleY = (1f * height) / width;
		}
		else if (fitHeight)
		{
			viewScaleX = (1f * width) / height;
			viewScaleY = 1f;
		}
		else
		{
			int base = (width + height) / 2;
			viewScaleX = (1f * width) / base;
			viewScaleY = (1f * height) / base;
		}
		final float left = -frustumSize * viewScaleX;
		final float right = frustumSize * viewScaleX;
		final float bottom = -frustumSize * viewScaleY;
		final float top = frustumSize * viewScaleY;

		Matrix.frustumM(Programs.ShaderProgram.projectionMatrix, 0, left * Programs.worldScale, right * Programs.worldScale, bottom * Programs.worldScale, top * Programs.worldScale, nearPlane * Programs.worldScale, far * Programs.worldScale);

		// The view matrix is rebuilt after each resize.
		updateCamera();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Log.d("GLES", "onSurfaceCreated.");
		// Transparent black clear; blending weights by source alpha.
		glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		glEnable(GL_CULL_FACE);
		glEnable(GL_DEPTH_TEST);
		glEnable(GL_BLEND);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Меш, масштабированный на worldScale и на заданный множитель
	 */
	public class ScaledShape extends Mesh
	{
		/**
		 * Calls init(1), multiplies by worldScale, then by the integer factor, then applies; as an
		 * inner class it needs a SceneRenderer instance.
		 */
		public ScaledShape(int scale)
		{
			super.init(1);
			Mesh.scale(this, new float[]{Programs.worldScale, Programs.worldScale, Programs.worldScale});
			for (int i = 0; i < vertices.length; i++)
				vertices[i] *= scale;
			apply();
		}

	}

	public class WaterDrops
	{
		public float surfaceZ;
		public ScaledShape surface;
		public int gridWidth = 1;
		public int gridHeight = 1;
		public float resolution = 8f;
		public float zBack = 0.003f;
		/**
		 * Derived from resolution only at construction; changing resolution later leaves mX, bX2
		 * and mY at 0.8, 4 and 0.4.
		 */
		public float mX = resolution / 10f;
		public float bX = 300;
		public float bX2 = resolution / 2f;
		public float mY = mX / 2f;
		public float bY2 = 100;
		public float zFront = 0.2f;
		public float dropZFactor = 0.98f;
		/**
		 * Three drops, each x, y and an amplitude that decays per update.
		 */
		public float[][] dropCoords = {{0, 0, 0}, {0, 0, 0}, {0, 0, 0}};

		public WaterDrops(int width)
		{
			surface = new ScaledShape(width);
			surface.color = color;
		}

		int nextDrop;

		/**
		 * Draws through Programs.currentProgram, so a program must be in use; the water values set
		 * here reach a shader only if that program is a WaterProgram.
		 */
		private void updateDrops(float[] dropPoint)
		{
			// The negated clock modulo 1e9 lies in (-1e9, 0]; after dividing by bX, the remainder
			// and the added constant give a positive value below that constant that moves with
			// time.
			Programs.WaterProgram.setFon(
					(float) (-System.currentTimeMillis() % 1000000000L / bX % 188.49555921538757 + 188.49555921538757),
					zBack,
					mX
			);
			Programs.WaterProgram.setDropParams(
					bX2,
					mY,
					(float) (-System.currentTimeMillis() % 1000000000L / bY2 % 6.283185307179586 + 6.283185307179586)
			);

			// Затухание капель
			dropCoords[0][2] *= dropZFactor;
			// At 0.98 per call, a 0.2 amplitude falls to about 0.1 after 35 calls.
			dropCoords[1][2] *= dropZFactor;
			dropCoords[2][2] *= dropZFactor;
			Programs.WaterProgram.setDrop0(dropCoords[0][0], dropCoords[0][1], dropCoords[0][2]);
			Programs.WaterProgram.setDrop1(dropCoords[1][0], dropCoords[1][1], dropCoords[1][2]);
			Programs.WaterProgram.setDrop2(dropCoords[2][0], dropCoords[2][1], dropCoords[2][2]);

			for (int y = 0; y < gridHeight; y++)
				for (int x = 0; x < gridWidth; x++)
				{
					// Tiles centre on dropPoint: gridWidth 3 gives offsets -1, 0, 1 times
					// resolution; width 1 gives one tile at dropPoint.
					float ddx = dropPoint[0] + (x - gridWidth / 2) * resolution;
					float ddy = dropPoint[1] + (y - gridHeight / 2) * resolution;
					Programs.currentProgram.resetMatrix();
					Programs.currentProgram.translate(ddx, ddy, surfaceZ);
					Programs.currentProgram.scale(resolution, resolution, 1);
					Programs.currentProgram.draw(surface);
				}
		}

		public void addDrop(float rand_x, float rand_y)
		{
			dropCoords[nextDrop][0] = rand_x;
			dropCoords[nextDrop][1] = rand_y;
			dropCoords[nextDrop][2] = zFront;
			// Ring of three slots: a fourth drop overwrites the first.
			nextDrop = (nextDrop + 1) % 3;
		}

		/**
		 * Integer division snaps toward zero: target x 13.7 gives 13/8*8 = 8 and -13.7 gives -8,
		 * so the surface moves in steps of resolution.
		 */
		public void update(TextureCache.TextureKey t)
		{
			// Точка цели камеры, выровненная по сетке resolution
			float dropPoint[] = {(int) cameraTarget[0] / (int) resolution * (int) resolution,
					(int) cameraTarget[1] / (int) resolution * (int) resolution};
			updateAt(t, dropPoint);
		}

		public void updateAt(TextureCache.TextureKey t, float[] dropPoint)
		{
			// The texture is set before drawing.
			surface.setTextureId(t.getTextureId());
			updateDrops(dropPoint);
		}

	}
}
