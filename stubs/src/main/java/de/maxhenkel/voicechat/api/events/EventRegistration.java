// Stand-in for the Simple Voice Chat API: holds only the members CustomVoiceSound and the console server call.
package de.maxhenkel.voicechat.api.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventRegistration {

    private final List<Class<?>> types = new ArrayList<>();
    private final List<Consumer<Object>> handlers = new ArrayList<>();

    public <T> void registerEvent(Class<T> eventClass, Consumer<T> handler) {
        types.add(eventClass);
        handlers.add(event -> handler.accept(eventClass.cast(event)));
    }

    public void fire(Object event) {
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isInstance(event)) handlers.get(i).accept(event);
        }
    }
}
