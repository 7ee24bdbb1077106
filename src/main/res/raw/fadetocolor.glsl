// Fades the outgoing picture into a colour, then the colour into the incoming picture.
// colorPhase: 0 gives no colour phase, near 1 a long one.
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D from;
uniform sampler2D to;
uniform float progress;
uniform vec2 resolution;
uniform vec3 color;
uniform float colorPhase;

void main()
{
    vec2 p = textureCoordinate;
    gl_FragColor = mix(
        mix(vec4(color, 1.0), texture2D(from, p), smoothstep(1.0 - colorPhase, 0.0, progress)),
        mix(vec4(color, 1.0), texture2D(to, p), smoothstep(colorPhase, 1.0, progress)),
        progress);
}
