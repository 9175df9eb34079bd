// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api.packets;

public class MicrophonePacket {

    private byte[] opusEncodedData;

    public MicrophonePacket(byte[] opusEncodedData) {
        this.opusEncodedData = opusEncodedData;
    }

    public byte[] getOpusEncodedData() { return opusEncodedData; }
    public void setOpusEncodedData(byte[] data) { this.opusEncodedData = data; }
}
