/*
 * Picks a name not yet in a given list by putting the smallest free counter, written " (n)",
 * between the base name and the extension. rename marks each counter that existing names already
 * use, with a bare base-plus-extension match counting as 0, and then returns the first unmarked
 * one; pack and unpack turn a counter into text and back.
 */
package com.qcloud.cos.base.coslib.api.strategy;

import com.qcloud.cos.base.ui.util.PathUtils;

public class DefaultRenameStrategy implements RenameStrategy {

    private final String prefix = " (";
    private final String suffix = ")";


    public DefaultRenameStrategy() {
    }

    private String pack(int increment, String prefix, String suffix) {
        // Counter 0 stands for the unchanged name, so it gets no suffix at all.
        return increment == 0 ? "" : prefix + increment + suffix;
    }

    private int unpack(String incrementStr, String prefix, String suffix) throws NumberFormatException {
        // Text not wrapped in the prefix and suffix throws the same NumberFormatException that
        // Integer.valueOf throws for a non-number, so the caller handles both cases in one catch.
        if (isEmpty(incrementStr) || !incrementStr.startsWith(prefix) || !incrementStr.endsWith(suffix)) {
            throw new NumberFormatException("increment is null");
        }
        return Integer.valueOf(incrementStr.substring(prefix.length(), incrementStr.length() - suffix.length()));
    }

    public boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    @Override
    public String rename(String name, String[] existedList) {
        // There is one slot per existing name plus one, and each name marks at most one slot, so
        // at least one of 0..length stays unmarked; for example, two names give slots 0 to 2.
        boolean[] mask = new boolean[existedList.length + 1];
        String[] nameSplits = PathUtils.splitExtension(name);
        String baseName = nameSplits[0];
        String extension = nameSplits[1];
        for (String fileName : existedList) {
            if (fileName.startsWith(baseName) && fileName.endsWith(extension)
                    && fileName.length() >= baseName.length() + extension.length()) {
                String fileNameBase = fileName.substring(baseName.length(), fileName.length() - extension.length());
                try {
                    // With base B and extension E, the existing names B+E and B+" (1)"+E mark 0
                    // and 1, so the result is B+" (2)"+E; a middle such as " (x)" throws and that
                    // name is skipped.
                    int increment = isEmpty(fileNameBase) ? 0 : unpack(fileNameBase, prefix, suffix);
                    // Negative counters and counters past the mask can never be the smallest free
                    // value, so they are ignored.
                    if (increment >= 0 && increment < mask.length) {
                        mask[increment] = true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        int increment = 0;
        for (int i = 0; i < mask.length; i++, increment++) {
            if (!mask[i]) {
                return String.format("%s%s%s", baseName, pack(increment, prefix, suffix), extension);
            }
        }
        return name;

    }
}
