// Stand-in for Minecraft's NBT file io: gzip NBT files, read and written by adventure-nbt.
package net.minecraft.nbt;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.FloatBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;

public final class NbtIo {
    private NbtIo() {
    }

    /** readCompressed */
    public static CompoundTag m_128937_(File file) throws IOException {
        return fromBinary(BinaryTagIO.reader().read(file.toPath(), BinaryTagIO.Compression.GZIP));
    }

    /** writeCompressed */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        BinaryTagIO.writer().write(toBinary(tag), file.toPath(), BinaryTagIO.Compression.GZIP);
    }

    private static CompoundTag fromBinary(CompoundBinaryTag binary) {
        CompoundTag tag = new CompoundTag();

        for (String key : binary.keySet()) {
            BinaryTag value = binary.get(key);

            if (value instanceof CompoundBinaryTag compound) {
                tag.values.put(key, fromBinary(compound));
            } else if (value instanceof IntBinaryTag number) {
                tag.values.put(key, number.value());
            } else if (value instanceof FloatBinaryTag number) {
                tag.values.put(key, number.value());
            } else if (value instanceof NumberBinaryTag number) {
                tag.values.put(key, number.doubleValue());
            }
        }

        return tag;
    }

    private static CompoundBinaryTag toBinary(CompoundTag tag) {
        CompoundBinaryTag.Builder binary = CompoundBinaryTag.builder();

        for (Map.Entry<String, Object> entry : tag.values.entrySet()) {
            Object value = entry.getValue();

            binary.put(entry.getKey(), value instanceof CompoundTag compound ? toBinary(compound)
                    : value instanceof Integer number ? IntBinaryTag.intBinaryTag(number)
                    : value instanceof Float number ? FloatBinaryTag.floatBinaryTag(number)
                    : DoubleBinaryTag.doubleBinaryTag((Double) value));
        }

        return binary.build();
    }
}
