// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api;

/**
 * Keeps the coordinates but has no getters, unlike the Simple Voice Chat Position, which has getX,
 * getY and getZ.
 */
public class Position {

    private final double x, y, z;

    public Position(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
