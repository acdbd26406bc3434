package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Minecraft's ClientWorld (class_638): blocks and light in thread-safe maps (mesher threads read
 * them), the loaded chunks, entities and block entities. Positions never set are air, with light 0.
 */
public class class_638 implements class_1920 {
    private final Map<Long, class_2680> blocks = new ConcurrentHashMap<>();
    private final Map<class_1944, Map<Long, Integer>> light = new EnumMap<>(class_1944.class);
    private final int bottomSection, topSection;

    public final List<class_2818> chunks = new ArrayList<>();
    public final List<class_1297> entities = new ArrayList<>();
    public final List<class_2586> blockEntities = new ArrayList<>();

    public class_638(int bottomSection, int topSection) {
        this.bottomSection = bottomSection;
        this.topSection = topSection;
        for (class_1944 type : class_1944.values()) light.put(type, new ConcurrentHashMap<>());
    }

    /** Bottom section Y, inclusive. */
    public int method_32891() { return bottomSection; }

    /** Top section Y, exclusive. */
    public int method_31597() { return topSection; }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(key(pos.method_10263(), pos.method_10264(), pos.method_10260()), class_2680.AIR);
    }

    @Override
    public int method_8314(class_1944 type, class_2338 pos) {
        return light.get(type).getOrDefault(key(pos.method_10263(), pos.method_10264(), pos.method_10260()), 0);
    }

    /** setBlockState: the block changes and the world renderer is told, as the game does. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        setBlock(pos.method_10263(), pos.method_10264(), pos.method_10260(), state);
        class_310.method_1551().field_1769.method_8570(this, pos, old, state, flags);
        return true;
    }

    /** World generation: a block set without telling anyone. */
    public void setBlock(int x, int y, int z, class_2680 state) {
        blocks.put(key(x, y, z), state);
    }

    public void setLight(class_1944 type, int x, int y, int z, int level) {
        light.get(type).put(key(x, y, z), level);
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }
}
