/*
 * Wraps GLSL programs that draw Mesh objects. The base class links the shaders, looks up the
 * shared uniforms and builds a model matrix, and each subclass binds its own texture, colour,
 * light or water uniforms before calling the base draw. View and projection matrices are static,
 * shared by every program and written by SceneRenderer; the model matrix belongs to each instance
 * and is reset, then translated, rotated and scaled before draw. Positions, light and water
 * parameters are multiplied by worldScale so scene code can work in small units, and useProgram
 * records the active program in currentProgram.
 */
package app.core;

import static android.opengl.GLES20.*;

import android.opengl.Matrix;
import android.util.Log;

import app.App;
import app.AppResources;

public class Programs
{
	/**
	 * Factor from scene units to GL units; 0.5 becomes 500.
	 */
	public static float worldScale = 1000f;

	// Свет  в эту точку
	static public float lightPosition[] = {0, 0, 0};
	static public float offscreenPosA[] = {-1000, -1000, -1000, 1.0f};
	static public float offscreenPosB[] = {-1000, -1000, -1000, 1.0f};
	static public float redColor[] = {1.00f, 0.00f, 0.00f, 1f};
	/**
	 * Null until some useProgram call; code drawing through it needs that call first.
	 */
	public static ShaderProgram currentProgram = null;

	/**
	 * Шейдерная программа, на основе которой можно создавать ядра рендеринга
	 */
	abstract public static class ShaderProgram
	{
		/**
		 * Shared by all programs, so a camera or surface change reaches every one without
		 * per-program updates.
		 */
		static float[] viewMatrix = new float[16];
		static float[] projectionMatrix = new float[16];
		float[] mvpMatrix = new float[16];
		float[] modelMatrix = new float[16];

		int programId, mvpMatrixLocation, modelMatrixLocation;
		int positionLocation;

		public ShaderProgram(String vertexShader, String fragmentShader)
		{
			programId = ShaderHelper.linkProgram(ShaderHelper.compileShader(GL_VERTEX_SHADER, vertexShader), ShaderHelper.compileShader(GL_FRAGMENT_SHADER, fragmentShader), new String[]{"a_Position"});
			// The program stays in use after construction, and the GL error code is logged here
			// and after the lookups; these GL calls need a current context, so construct on the GL
			// thread.
			glUseProgram(programId);
			Log.d("GLES", "glUseProgram.error:" + glGetError());
			mvpMatrixLocation = glGetUniformLocation(programId, "u_MVPMatrix");
			modelMatrixLocation = glGetUniformLocation(programId, "u_ModelMatrix");
			positionLocation = glGetAttribLocation(programId, "a_Position");
			Log.d("GLES", "glGetAttribLocation.error:" + glGetError());
		}

		public void useProgram()
		{
			glUseProgram(programId);
			// Recorded so code such as WaterDrops can draw through whichever program is active.
			currentProgram = this;
		}

		public void translate(float x, float y, float z)
		{
			// Only the offset is multiplied by worldScale, so (0.1, 0, 0) moves 100 GL units;
			// translateM post-multiplies, composing with earlier transforms.
			Matrix.translateM(modelMatrix, 0, x * worldScale, y * worldScale, z * worldScale);
		}

		public void draw(Mesh shape)
		{
			// Meshes with no vertex buffer yet are skipped. Vertex count is the buffer capacity
			// over 3, one x,y,z triple per vertex: 18 floats draw 6 vertices, two triangles. The
			// MVP is built as projection times view times model.
			if (shape.vertexBuffer == null) return;
			// Bind the vertex positions of the shape.
			shape.bindPosition(positionLocation);

			// Pass the final model matrix application in,
			// now that the translations and rotations have been applied.
			glUniformMatrix4fv(modelMatrixLocation, 1, false, modelMatrix, 0);
			// Задание текущей позиции
			Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);// Ставим модель на необходимое место
			// Задание смещение проекции
			Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
			// Push the final modified model view projection matrix to the shader.
			glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
			// Draw the element object.
			glDrawArrays(GL_TRIANGLES, 0, shape.vertexBuffer.capacity() / 3);
		}

		public void drawTransformed(Mesh shape, float x, float y, float z, float rx, float ry, float rz, float scx, float scy, float scz)
		{
			// Model becomes T·R·S, so a vertex is scaled first, then rotated, then moved to
			// (x,y,z) times worldScale.
			resetMatrix();
			translate(x, y, z);
			rotate(rx, ry, rz);
			scale(scx, scy, scz);
			draw(shape);
		}

		public void resetMatrix()
		{
			Matrix.setIdentityM(modelMatrix, 0);
		}

		public void rotate(float rx, float ry, float rz)
		{
			// Angles are degrees; applying z, then y, then x post-multiplies, so a vertex turns
			// about x first, then y, then z. Zero angles skip their call.
			if (rz != 0) Matrix.rotateM(modelMatrix, 0, rz, 0, 0, 1.0f);
			if (ry != 0) Matrix.rotateM(modelMatrix, 0, ry, 0, 1.0f, 0);
			if (rx != 0) Matrix.rotateM(modelMatrix, 0, rx, 1.0f, 0, 0);
		}

		public void scale(float dx, float dy, float dz)
		{
			// All-unit factors skip the multiply; unlike translate, factors are not multiplied by
			// worldScale.
			if (dx != 1f || dy != 1f || dz != 1f) Matrix.scaleM(modelMatrix, 0, dx, dy, dz);
		}
	}

	/**
	 * Шейдерная программа с текстурированием
	 */

	public static class TexturedProgram extends ShaderProgram
	{
		private int textureLocation = -1, texCoordLocation = -1, meshColorLocation = -1;

		public TexturedProgram(String vertexShader, String fragmentShader)
		{
			super(vertexShader, fragmentShader);
			meshColorLocation = glGetUniformLocation(programId, "u_MeshColor");
			textureLocation = glGetUniformLocation(programId, "u_Texture");
			texCoordLocation = glGetAttribLocation(programId, "a_TexCoordinate");
		}

		public TexturedProgram()
		{
			this(ResourceReader.readRawResource(App.getActivity(), AppResources.ShaderResources.vertex_shader_textured),
					ResourceReader.readRawResource(App.getActivity(), AppResources.ShaderResources.fragment_shader_textured));
		}

		@Override
		public void useProgram()
		{
			super.useProgram();
		}

		@Override
		public void draw(Mesh shape)
		{
			// Передача текущей активной текстуры
			glActiveTexture(GL_TEXTURE0);
			// Binds the mesh texture to unit 0 and points the sampler at unit 0; shape.color must
			// hold four values.
			glBindTexture(GL_TEXTURE_2D, shape.textureId);
			glUniform1i(textureLocation, 0);

			shape.bindTexCoord(texCoordLocation);

			// Задание смешиваемого цвета
			glUniform4f(meshColorLocation, shape.color[0], shape.color[1], shape.color[2], shape.color[3]);
			super.draw(shape);
		}

	}

	/**
	 * Шейдерная программа с текстурированием и освещением от точечного источника
	 */

	public static class AmbientProgram extends ShaderProgram
	{
		private int lightPosLocation, normalLocation;
		private int textureLocation = -1, texCoordLocation = -1, meshColorLocation = -1;

		public AmbientProgram(String vertexShader, String fragmentShader)
		{
			super(vertexShader, fragmentShader);
			meshColorLocation = glGetUniformLocation(programId, "u_MeshColor");
			textureLocation = glGetUniformLocation(programId, "u_Texture");
			texCoordLocation = glGetAttribLocation(programId, "a_TexCoordinate");

			lightPosLocation = glGetUniformLocation(programId, "u_AmbientLightPosition");
			normalLocation = glGetAttribLocation(programId, "a_Normal");
		}

		public AmbientProgram()
		{
			this(ResourceReader.readRawResource(App.getActivity(), AppResources.ShaderResources.vertex_shader_textured_amblight),
					ResourceReader.readRawResource(App.getActivity(), AppResources.ShaderResources.fragment_shader_textured_amblight));
		}

		@Override
		public void useProgram()
		{
			super.useProgram();
		}

		@Override
		public void draw(Mesh shape)
		{
			// Meshes without a colour are skipped before any binding.
			if (shape.color == null) return;
			// Передача текущей активной текстуры
			glActiveTexture(GL_TEXTURE0);
			glBindTexture(GL_TEXTURE_2D, shape.textureId);
			glUniform1i(textureLocation, 0);

			shape.bindTexCoord(texCoordLocation);
			shape.bindNormal(normalLocation);

			// Обновление текущей позиции света
			glUniform3f(lightPosLocation, lightPosition[0] * worldScale, lightPosition[1] * worldScale, lightPosition[2] * worldScale);

			// Задание смешиваемого цвета
			glUniform4f(meshColorLocation, shape.color[0], shape.color[1], shape.color[2], shape.color[3]);
			super.draw(shape);
		}

	}

	/**
	 * Шейдерная программа поверхности воды с параметрами фона и трёх капель
	 */
	public static class WaterProgram extends ShaderProgram
	{
		/**
		 * Static, so every WaterProgram instance draws with the same values; they change only
		 * through the setters and are sent as uniforms on each draw.
		 */
		static private float fonParam0 = 0, fonParam1 = 0.02f, fonParam2 = .3f;
		static private float dropParam0 = 2f, dropParam1 = 0.3f, dropParam2 = 0f;
		static private float drop0Param0 = 0, drop0Param1 = 0, drop0Param2 = 0;
		static private float drop1Param0 = 0, drop1Param1 = 0, drop1Param2 = 0;
		static private float drop2Param0 = 0, drop2Param1 = 0, drop2Param2 = 0;

		private int fonParamsLocation = -1, dropParamsLocation = -1;
		private int drop0Location = -1, drop1Location = -1, drop2Location = -1;

		private int textureLocation = -1, texCoordLocation = -1, meshColorLocation = -1;

		public WaterProgram(String vertexShader, String fragmentShader)
		{
			super(vertexShader, fragmentShader);
			fonParamsLocation = glGetUniformLocation(programId, "u_Fon_Params");
			dropParamsLocation = glGetUniformLocation(programId, "u_Drop_Params");
			drop0Location = glGetUniformLocation(programId, "u_Drop0");
			drop1Location = glGetUniformLocation(programId, "u_Drop1");
			drop2Location = glGetUniformLocation(programId, "u_Drop2");

			meshColorLocation = glGetUniformLocation(programId, "u_MeshColor");
			textureLocation = glGetUniformLocation(programId, "u_Texture");
			texCoordLocation = glGetAttribLocation(programId, "a_TexCoordinate");
		}

		public WaterProgram()
		{
			this(ResourceReader.readRawResource(App.getActivity(), AppResources.ShaderResources.vertex_shader_textured_water),
					ResourceReader.readRawResource(App.getActivity(), AppResources.ShaderResources.fragment_shader_textured_water_3drop));
		}

		public static void setFon(float param0, float param1, float param2)
		{
			fonParam0 = param0;
			fonParam1 = param1;
			// Only the third value is multiplied by worldScale; the field defaults are used as
			// given.
			fonParam2 = param2 * worldScale;
		}

		public static void setDropParams(float param0, float param1, float param2)
		{
			dropParam0 = param0 * worldScale;
			dropParam1 = param1 * worldScale;
			dropParam2 = param2;
		}

		public static void setDrop0(float param0, float param1, float param2)
		{
			// The first two values are multiplied by worldScale; the third passes unchanged.
			drop0Param0 = param0 * worldScale;
			drop0Param1 = param1 * worldScale;
			drop0Param2 = param2;
		}

		public static void setDrop1(float param0, float param1, float param2)
		{
			drop1Param0 = param0 * worldScale;
			drop1Param1 = param1 * worldScale;
			drop1Param2 = param2;
		}

		public static void setDrop2(float param0, float param1, float param2)
		{
			drop2Param0 = param0 * worldScale;
			drop2Param1 = param1 * worldScale;
			drop2Param2 = param2;
		}

		@Override
		public void draw(Mesh shape)
		{
			// All five vectors are re-sent every draw, so setter changes take effect on the next
			// draw while this program is in use.
			glUniform3f(fonParamsLocation, fonParam0, fonParam1, fonParam2);
			glUniform3f(dropParamsLocation, dropParam0, dropParam1, dropParam2);
			glUniform3f(drop0Location, drop0Param0, drop0Param1, drop0Param2);
			glUniform3f(drop1Location, drop1Param0, drop1Param1, drop1Param2);
			glUniform3f(drop2Location, drop2Param0, drop2Param1, drop2Param2);

			// Передача текущей активной текстуры
			glActiveTexture(GL_TEXTURE0);
			glBindTexture(GL_TEXTURE_2D, shape.textureId);
			glUniform1i(textureLocation, 0);

			shape.bindTexCoord(texCoordLocation);

			// Задание смешиваемого цвета
			glUniform4f(meshColorLocation, shape.color[0], shape.color[1], shape.color[2], shape.color[3]);
			super.draw(shape);
		}
	}
}
