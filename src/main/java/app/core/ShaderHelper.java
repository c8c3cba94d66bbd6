/*
 * Compiles GLES 2.0 shaders and links them into programs. Each method returns the GL handle, or
 * throws a RuntimeException carrying the info log when compiling or linking fails. An object that
 * fails is deleted before the throw.
 */
package app.core;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderHelper {

	public static int linkProgram(int vertexShaderHandle, int fragmentShaderHandle, String[] attributes) {
		String error = null;
		int programHandle = GLES20.glCreateProgram();
		if(programHandle != 0) {
			GLES20.glAttachShader(programHandle, vertexShaderHandle);
			GLES20.glAttachShader(programHandle, fragmentShaderHandle);
			if(attributes != null) {
				// Attributes are bound to locations by array position, so the first name gets 0
				// and the second gets 1. The binding has to happen before glLinkProgram to take
				// effect.
				for(int i = 0, size = attributes.length; i < size; i++) {
					GLES20.glBindAttribLocation(programHandle, i, attributes[i]);
				}
			}
			GLES20.glLinkProgram(programHandle);
			final int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if(linkStatus[0] == 0) {
				error = "Error creating program:" + GLES20.glGetProgramInfoLog(programHandle);
				Log.e("ShaderHelper", error);
				GLES20.glDeleteProgram(programHandle);
				programHandle = 0;
			}
		}
		// When glCreateProgram itself returns 0, error stays null, so the exception has no
		// message.
		if(programHandle == 0) {
			throw new RuntimeException(error);
		}
		return programHandle;
	}
	
	public static int compileShader(final int type, final String shaderSource) {
		String error = null;
		int shaderHandle = GLES20.glCreateShader(type);
		if(shaderHandle != 0) {
			GLES20.glShaderSource(shaderHandle, shaderSource);
			GLES20.glCompileShader(shaderHandle);
			final int[] compileStatus = new int[1];
			GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
			if(compileStatus[0] == 0) {
				error = "Error compiling shader " + type + ":" + GLES20.glGetShaderInfoLog(shaderHandle);
				Log.e("ShaderHelper", error);
				GLES20.glDeleteShader(shaderHandle);
				shaderHandle = 0;
			}
		}
		if(shaderHandle == 0) {
			throw new RuntimeException(error);
		}

        return shaderHandle;
	}

}
