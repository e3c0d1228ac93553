// Stand-in for the outside charting library com.ixvevio: passes each published message to the actions subscribed to its type.
package com.ixvevio.core.utility.messaging;

import com.ixvevio.core.common.Action1;

import java.util.ArrayList;
import java.util.List;

public class IEventAggregator {
    private final List<MessageSubscriptionToken> tokens = new ArrayList<>();

    public synchronized MessageSubscriptionToken subscribe(Class<?> messageType, Action1 action) {
        MessageSubscriptionToken token = new MessageSubscriptionToken(messageType, action);
        tokens.add(token);
        return token;
    }

    public synchronized void unsubscribe(MessageSubscriptionToken token) {
        tokens.remove(token);
    }

    @SuppressWarnings("unchecked")
    public void publish(Object message) {
        List<MessageSubscriptionToken> current;
        synchronized (this) {
            current = new ArrayList<>(tokens);
        }
        for (MessageSubscriptionToken token : current) {
            if (token.messageType.isInstance(message)) {
                token.action.execute(message);
            }
        }
    }
}
