precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D inputImageTexture;
void main() {
    vec4 c = texture2D(inputImageTexture, vTextureCoord);
    gl_FragColor = vec4(min(c.r * 1.05, 1.0), c.g * 0.9, min(c.b * 1.15, 1.0), c.a);
}
