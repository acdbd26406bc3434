/*
 * Checks FrustumCuller with matrices built by JOML: a perspective camera looking down -z,
 * optionally moved along x, against boxes in front, behind, across a side plane, wholly outside it
 * and beyond the far plane.
 */
package com.pritemex.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class FrustumCullerTest {

    /** A camera at x = camX looking down -z, 70 degree square view, near 0.1, far 100. */
    private static FrustumCuller cullerAt(float camX) {
        FrustumCuller culler = new FrustumCuller();
        // translate(-camX) moves the world opposite to the camera, and get writes the matrix
        // column-major, the layout that update reads.
        culler.update(new Matrix4f().perspective((float) Math.toRadians(70), 1f, 0.1f, 100f)
                .translate(-camX, 0, 0).get(new float[16]));
        return culler;
    }

    @Test
    void boxesInFrontBehindAndAcrossAPlane() {
        FrustumCuller culler = cullerAt(0);
        assertTrue(culler.isAabbVisible(-1, -1, -6, 1, 1, -4), "in front");
        assertFalse(culler.isAabbVisible(-1, -1, 4, 1, 1, 6), "behind");
        // With a 35 degree half-angle the left edge at z -6 lies at about x -6 × 0.700 = -4.2; the
        // box reaches x -3, so part of it is inside.
        assertTrue(culler.isAabbVisible(-50, -1, -6, -3, 1, -4), "straddling the left plane");
        // This box ends at x -20, left of -4.2 at z -6 and of -2.8 at z -4, so every corner is
        // outside the left plane.
        assertFalse(culler.isAabbVisible(-50, -1, -6, -20, 1, -4), "wholly left of the view");
        // The far plane is at 100 and this box spans z -110 to -120.
        assertFalse(culler.isAabbVisible(-1, -1, -120, 1, 1, -110), "beyond the far plane");
    }

    @Test
    void theMatrixIsReadColumnMajor() {
        // The camera's translation sits in elements 12..14; read row-major it would be lost.
        FrustumCuller culler = cullerAt(100);
        // Moved to x 100, the view at z -6 spans about x 95.8 to 104.2, so the box at 99..101 is
        // in view and the box at the origin is out.
        assertTrue(culler.isAabbVisible(99, -1, -6, 101, 1, -4));
        assertFalse(culler.isAabbVisible(-1, -1, -6, 1, 1, -4));
    }
}
