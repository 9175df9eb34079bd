// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api.opus;

public enum OpusEncoderMode {
    AUDIO
}
