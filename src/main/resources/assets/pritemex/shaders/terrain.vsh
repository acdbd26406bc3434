#version 330 core

layout(location = 0) in vec3 aPos;
layout(location = 1) in vec2 aUV;
layout(location = 2) in vec4 aColor;
layout(location = 3) in float aLight;

uniform mat4 uMVP;
uniform vec3 uSectionOrigin;

out vec2 vUV;
out vec4 vColor;

void main() {
    gl_Position = uMVP * vec4(aPos + uSectionOrigin, 1.0);
    vUV = aUV;
    vColor = vec4(aColor.rgb * aLight, aColor.a);
}
