precision mediump float;
// x: wave phase, y: wave depth, z: wave length
uniform vec3 u_Fon_Params;
// x: drop ring length, y: drop ring depth, z: drop phase
uniform vec3 u_Drop_Params;
// x, y: where a drop fell, z: its strength
uniform vec3 u_Drop0;
uniform vec3 u_Drop1;
uniform vec3 u_Drop2;
uniform sampler2D u_Texture;
uniform vec4 u_MeshColor;
varying vec3 v_Position;
varying vec2 v_TexCoordinate;

float ring(vec3 drop)
{
	float d = distance(v_Position.xy, drop.xy);
	return drop.z * sin(d / u_Drop_Params.x - u_Drop_Params.z) * u_Drop_Params.y / (1.0 + d / u_Drop_Params.x);
}

void main()
{
	vec2 offset = u_Fon_Params.y * vec2(sin(v_Position.x / u_Fon_Params.z + u_Fon_Params.x), cos(v_Position.y / u_Fon_Params.z + u_Fon_Params.x));
	offset += vec2(ring(u_Drop0) + ring(u_Drop1) + ring(u_Drop2));
	gl_FragColor = u_MeshColor * texture2D(u_Texture, v_TexCoordinate + offset);
}
