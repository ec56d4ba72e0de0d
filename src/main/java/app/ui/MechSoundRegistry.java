package app.ui;

import app.core.CommonUtil;
import java.util.HashMap;

/**
 * Mech sound registry for mecha attack sound effect definitions.
 */
public class MechSoundRegistry {

    // Sound info map: name → SpawnInfo
    public static HashMap<String, SpawnInfo> sounds;

    /**
     * Returns null for an unknown name; before loadSounds has run, sounds is null and this throws.
     */
    public static SpawnInfo getSound(String name) {
        return sounds.get(name);
    }

    // Data file: /data/mech_sound.txt
    // Format: sound_name \t comma-separated values
    public static void loadSounds() {
        // A reload replaces the whole map. A null matrix leaves it empty, and with duplicate names
        // the later row wins.
        sounds = new HashMap<>();

        String text = CommonUtil.loadText("global_conf", "/data/mech_sound.txt");
        String[][] matrix = CommonUtil.getStringMatrixLines(text, "mech_sound:", "mech_sound_end", "\t");

        for (int i = 0; matrix != null && i < matrix.length; i++) {
            SpawnInfo info = new SpawnInfo();
            info.name = matrix[i][0];
            // Each row needs at least two columns.
            info.bounds = CommonUtil.getIntArray(matrix[i][1], ",");
            sounds.put(matrix[i][0], info);
        }
    }
}
