/*
 * A GLSurfaceView on the app's activity that, once configure is called, renders through a
 * SceneRenderer on an OpenGL ES 2.0 context and draws only when asked.
 */
package app.core;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.os.Build;

import app.App;

/**
 * это GLSurfaceView с уклоном на геймплей
 */
@SuppressLint("ViewConstructor")
public class GameView extends GLSurfaceView
{
	public SceneRenderer renderer;

	public GameView()
	{
		super(App.getActivity());
	}

	@SuppressLint("NewApi")
	public void configure()
	{
		createRenderer();

		// createRenderer runs first so renderer is non-null, and the context version must be set
		// before setRenderer.
		setEGLContextClientVersion(2);
		setRenderer(renderer);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			setPreserveEGLContextOnPause(true);
		}
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void createRenderer()
	{
		renderer = new SceneRenderer();
	}
}
