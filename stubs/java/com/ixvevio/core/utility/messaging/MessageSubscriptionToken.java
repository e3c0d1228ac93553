// Stand-in for the outside charting library com.ixvevio: the handle of one message subscription.
package com.ixvevio.core.utility.messaging;

import com.ixvevio.core.common.Action1;

public final class MessageSubscriptionToken {
    final Class<?> messageType;
    final Action1 action;

    MessageSubscriptionToken(Class<?> messageType, Action1 action) {
        this.messageType = messageType;
        this.action = action;
    }
}
