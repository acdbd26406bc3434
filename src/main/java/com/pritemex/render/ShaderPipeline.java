/*
 * Builds and holds named GLSL programs for the mod's renderer, using the LWJGL GL20 bindings,
 * which need a current OpenGL context on the calling thread. initialize loads two programs once.
 * For each one, loadProgram reads the vertex and fragment source through the game's resource
 * lookup and uses the embedded fallback sources when either file can't be read. ShaderProgram then
 * compiles, links and frees the shader objects. The programs map and the initialized flag are
 * shared state, and shutdown deletes every program and clears the flag so initialize can run
 * again.
 */
package com.pritemex.render;

import com.pritemex.PriteMexMod;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL20;

/**
 * Manages shader programs for terrain and entity rendering.
 */
public class ShaderPipeline {
    /**
     * A program that failed to compile or link never enters the map, so getProgram returns null
     * for it and useProgram does nothing.
     */
    private final Map<String, ShaderProgram> programs = new HashMap<>();
    private boolean initialized = false;

    public ShaderPipeline() {}

    public void initialize() {
        // Later calls return at once, and so do calls made after every load failed, because
        // loadProgram never throws.
        if (initialized) return;

        PriteMexMod.LOGGER.info("[PriteMex] Initializing ShaderPipeline");

        loadProgram("terrain",  "pritemex:shaders/terrain.vsh",  "pritemex:shaders/terrain.fsh");
        loadProgram("entity",   "pritemex:shaders/entity.vsh",   "pritemex:shaders/entity.fsh");

        initialized = true;
        // The count covers only the programs that compiled and linked.
        PriteMexMod.LOGGER.info("[PriteMex] ShaderPipeline initialized with {} programs", programs.size());
    }

    private void loadProgram(String name, String vertPath, String fragPath) {
        try {
            String vertSrc = loadShaderSource(vertPath);
            String fragSrc = loadShaderSource(fragPath);
            // If either file is missing, both stages are replaced, so the fallback pair always
            // links against its own matching interface.
            if (vertSrc == null || fragSrc == null) {
                PriteMexMod.LOGGER.warn("[PriteMex] Shader source missing for '{}', using fallback", name);
                vertSrc = getFallbackVertexShader();
                fragSrc = getFallbackFragmentShader();
            }
            ShaderProgram program = new ShaderProgram(name, vertSrc, fragSrc);
            programs.put(name, program);
            PriteMexMod.LOGGER.info("[PriteMex] Shader '{}' compiled successfully (id={})", name, program.getProgramId());
        } catch (Exception e) {
            PriteMexMod.LOGGER.error("[PriteMex] Failed to load shader '{}'", name, e);
        }
    }

    private String loadShaderSource(String resourcePath) {
        try {
            try (InputStream stream = class_310.method_1551().method_1478()
                .open(class_2960.method_60655("pritemex", resourcePath.substring(resourcePath.indexOf(':') + 1)))) {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any open or read failure yields null, which loadProgram treats as missing source.
            return null;
        }
    }

    /**
     * The inputs expect position, UV and color at attribute locations 0, 1 and 2, and uMVP
     * supplies the combined transform.
     */
    private String getFallbackVertexShader() {
        return "#version 460 core\n"
            + "layout(location=0) in vec3 aPos;\n"
            + "layout(location=1) in vec2 aUV;\n"
            + "layout(location=2) in vec4 aColor;\n"
            + "uniform mat4 uMVP;\n"
            + "out vec2 vUV;\n"
            + "out vec4 vColor;\n"
            + "void main() {\n"
            + "  gl_Position = uMVP * vec4(aPos, 1.0);\n"
            + "  vUV = aUV;\n"
            + "  vColor = aColor;\n"
            + "}\n";
    }

    /**
     * The texture sample is multiplied by the interpolated vertex color. vUV and vColor must match
     * the vertex shader's outputs for the link to succeed.
     */
    private String getFallbackFragmentShader() {
        return "#version 460 core\n"
            + "in vec2 vUV;\n"
            + "in vec4 vColor;\n"
            + "uniform sampler2D uTexture;\n"
            + "out vec4 fragColor;\n"
            + "void main() {\n"
            + "  fragColor = texture(uTexture, vUV) * vColor;\n"
            + "}\n";
    }

    public ShaderProgram getProgram(String name) {
        return programs.get(name);
    }

    public void useProgram(String name) {
        ShaderProgram prog = programs.get(name);
        if (prog != null) prog.use();
    }

    /**
     * Any ShaderProgram handed out earlier still holds its deleted id afterwards.
     */
    public void shutdown() {
        for (ShaderProgram prog : programs.values()) {
            prog.delete();
        }
        programs.clear();
        initialized = false;
        PriteMexMod.LOGGER.info("[PriteMex] ShaderPipeline shut down");
    }

    /** Represents a compiled OpenGL shader program */
    public static class ShaderProgram {
        private final int programId;
        private final String name;

        /**
         * Throws RuntimeException on a compile or link failure, after deleting every GL object it
         * created.
         */
        public ShaderProgram(String name, String vertSrc, String fragSrc) {
            this.name = name;
            int vert = compileShader(GL20.GL_VERTEX_SHADER,   vertSrc, name + ".vsh");
            int frag;
            try {
                frag = compileShader(GL20.GL_FRAGMENT_SHADER, fragSrc, name + ".fsh");
            } catch (RuntimeException e) {
                // Frees the vertex shader that already compiled before rethrowing.
                GL20.glDeleteShader(vert);
                throw e;
            }
            programId = GL20.glCreateProgram();
            GL20.glAttachShader(programId, vert);
            GL20.glAttachShader(programId, frag);
            GL20.glLinkProgram(programId);
            if (GL20.glGetProgrami(programId, GL20.GL_LINK_STATUS) == GL20.GL_FALSE) {
                String log = GL20.glGetProgramInfoLog(programId);
                GL20.glDeleteProgram(programId);
                GL20.glDeleteShader(vert);
                GL20.glDeleteShader(frag);
                throw new RuntimeException("[PriteMex] Shader program link error '" + name + "': " + log);
            }
            // A linked program keeps its own code, so GL only flags these attached shaders and
            // frees them when the program is deleted.
            GL20.glDeleteShader(vert);
            GL20.glDeleteShader(frag);
        }

        /**
         * Returns the shader id. On failure it deletes the shader and throws with the info log and
         * debugName.
         */
        private static int compileShader(int type, String source, String debugName) {
            int id = GL20.glCreateShader(type);
            GL20.glShaderSource(id, source);
            GL20.glCompileShader(id);
            if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL20.GL_FALSE) {
                String log = GL20.glGetShaderInfoLog(id);
                GL20.glDeleteShader(id);
                throw new RuntimeException("[PriteMex] Shader compile error '" + debugName + "': " + log);
            }
            return id;
        }

        public void use() { GL20.glUseProgram(programId); }
        public void setUniformMatrix4fv(String uniformName, float[] matrix) {
            // The location is looked up on every call. A result of -1 means the uniform is absent
            // or unused, so the setter does nothing. glUniform* writes to the program currently in
            // use, so call use() first.
            int loc = GL20.glGetUniformLocation(programId, uniformName);
            // With transpose false, the 16 floats are read in column-major order.
            if (loc >= 0) GL20.glUniformMatrix4fv(loc, false, matrix);
        }
        public void setUniform1i(String uniformName, int value) {
            int loc = GL20.glGetUniformLocation(programId, uniformName);
            if (loc >= 0) GL20.glUniform1i(loc, value);
        }
        public void setUniform1f(String uniformName, float value) {
            int loc = GL20.glGetUniformLocation(programId, uniformName);
            if (loc >= 0) GL20.glUniform1f(loc, value);
        }
        public void setUniform3f(String uniformName, float x, float y, float z) {
            int loc = GL20.glGetUniformLocation(programId, uniformName);
            if (loc >= 0) GL20.glUniform3f(loc, x, y, z);
        }
        public void setUniform4f(String uniformName, float x, float y, float z, float w) {
            int loc = GL20.glGetUniformLocation(programId, uniformName);
            if (loc >= 0) GL20.glUniform4f(loc, x, y, z, w);
        }
        public int getProgramId() { return programId; }
        public String getName() { return name; }
        /**
         * Once deleted, the id is invalid for use() and every setter.
         */
        public void delete() { GL20.glDeleteProgram(programId); }
    }
}
