precision mediump float;
uniform vec3 u_AmbientLightPosition;
uniform sampler2D u_Texture;
uniform vec4 u_MeshColor;
varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

void main()
{
	vec3 light = normalize(u_AmbientLightPosition - v_Position);
	float diffuse = 0.4 + 0.6 * max(dot(normalize(v_Normal), light), 0.0);
	vec4 color = u_MeshColor * texture2D(u_Texture, v_TexCoordinate);
	gl_FragColor = vec4(color.rgb * diffuse, color.a);
}
