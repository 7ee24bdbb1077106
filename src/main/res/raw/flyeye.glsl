// A lens grid: both pictures are displaced by a cosine/sine pattern of the given size and
// frequency (zoom), the outgoing one more as progress grows, the incoming one less.
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D from;
uniform sampler2D to;
uniform float progress;
uniform vec2 resolution;
uniform float size;
uniform float zoom;

void main()
{
    vec2 p = textureCoordinate;
    float inv = 1.0 - progress;
    vec2 disp = size * vec2(cos(zoom * p.x), sin(zoom * p.y));
    vec4 texTo = texture2D(to, p + inv * disp);
    vec4 texFrom = texture2D(from, p + progress * disp);
    gl_FragColor = texTo * progress + texFrom * inv;
}
