package com.pritemex.render;

/**
 * View frustum culling against the six clip planes of a model-view-projection matrix.
 * Shared by the chunk renderer and the entity culler; updated once per frame.
 */
public class FrustumCuller {

    /**
     * Six planes (left, right, bottom, top, near, far), each as a, b, c, d with a*x + b*y + c*z + d >= 0 inside.
     * All zero until the first update, so every box counts as visible before then.
     */
    private final float[][] planes = new float[6][4];

    /**
     * Extract the clip planes from a column-major matrix (element of row r, column c at m[c * 4 + r]).
     * Each plane is the fourth row plus or minus one of the first three.
     */
    public void update(float[] m) {
        for (int i = 0; i < 3; i++) {
            for (int c = 0; c < 4; c++) {
                planes[i * 2][c] = m[c * 4 + 3] + m[c * 4 + i];
                planes[i * 2 + 1][c] = m[c * 4 + 3] - m[c * 4 + i];
            }
        }
    }

    /**
     * False only when the box lies wholly outside one plane, so a box straddling a plane stays visible.
     */
    public boolean isAabbVisible(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        for (float[] p : planes) {
            // The corner farthest along the plane normal: if even it is outside, the whole box is.
            float x = p[0] >= 0 ? maxX : minX;
            float y = p[1] >= 0 ? maxY : minY;
            float z = p[2] >= 0 ? maxZ : minZ;
            if (p[0] * x + p[1] * y + p[2] * z + p[3] < 0) return false;
        }
        return true;
    }
}
