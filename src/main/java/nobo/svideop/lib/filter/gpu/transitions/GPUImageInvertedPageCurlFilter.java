package nobo.svideop.lib.filter.gpu.transitions;

/**
 * The outgoing picture is peeled off like a page, starting at the bottom-right corner: it rolls
 * around a cylinder whose axis runs across the picture toward the top-left corner, its back
 * (pale, mirrored) lying over the part not yet peeled, and uncovers the incoming picture.
 */
public class GPUImageInvertedPageCurlFilter extends GPUImageTransitionFilter {

    /**
     * s is the distance from the starting corner along the peel direction and c the position of
     * the cylinder's axis, moving from 0 to past the far corner (sqrt 2 away). A point of the page
     * that started at s0 and has been rolled up lies at arc length c - s0 from where the page
     * touches the cylinder: on its top half when that arc is between R pi/2 and R pi, flat on the
     * top of the page beyond R pi.
     */
    private static final String PAGE_CURL_BODY = "" +
            "const float R = 0.12;\n" +
            "const float PI = 3.14159265;\n" +
            "bool onPage(vec2 p)\n" +
            "{\n" +
            "    return p.x >= 0.0 && p.x <= 1.0 && p.y >= 0.0 && p.y <= 1.0;\n" +
            "}\n" +
            "vec4 backOf(vec2 p, float shade)\n" +
            "{\n" +
            "    return vec4(mix(fromAt(p).rgb, vec3(1.0), 0.5) * shade, 1.0);\n" +
            "}\n" +
            "vec4 transition(vec2 q)\n" +
            "{\n" +
            "    vec2 dir = vec2(-0.70710678, 0.70710678);\n" +
            "    float c = mixturePercent * (1.41421356 + R);\n" +
            "    float d = dot(q - vec2(1.0, 0.0), dir) - c;\n" +
            "    if (d > 0.0) {\n" +
            "        vec2 over = q - dir * (2.0 * d + PI * R);\n" +
            "        return onPage(over) ? backOf(over, 0.85) : fromAt(q);\n" +
            "    }\n" +
            "    if (d > -R) {\n" +
            "        float a = asin(-d / R);\n" +
            "        vec2 top = q - dir * (d + R * (PI - a));\n" +
            "        if (onPage(top)) {\n" +
            "            return backOf(top, 0.85 - 0.25 * sin(a));\n" +
            "        }\n" +
            "        vec2 under = q - dir * (d + R * a);\n" +
            "        if (onPage(under)) {\n" +
            "            return vec4(fromAt(under).rgb * (0.5 + 0.5 * cos(a)), 1.0);\n" +
            "        }\n" +
            "    }\n" +
            "    return toAt(q);\n" +
            "}\n";

    public GPUImageInvertedPageCurlFilter() {
        super(transitionShader(PAGE_CURL_BODY));
    }
}
