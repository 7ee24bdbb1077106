// Wipes along the brightness of a luma picture: dark parts of lumaTex turn to the incoming picture
// first (bright parts first with invertLuma); softness is the width of the blended edge.
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D from;
uniform sampler2D to;
uniform float progress;
uniform vec2 resolution;
uniform sampler2D lumaTex;
uniform bool invertLuma;
uniform float softness;

void main()
{
    vec2 p = textureCoordinate;
    float luma = texture2D(lumaTex, p).r;
    if (invertLuma)
        luma = 1.0 - luma;
    float time = mix(0.0, 1.0 + softness, progress);
    vec4 fromColor = texture2D(from, p);
    vec4 toColor = texture2D(to, p);
    if (luma <= time - softness)
        gl_FragColor = toColor;
    else if (luma >= time)
        gl_FragColor = fromColor;
    else
        gl_FragColor = mix(fromColor, toColor, (time - luma) / softness);
}
