package unnamed;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.wire.MqttWireMessage;

/**
 * Token of an asynchronous MQTT action on an MqttAndroidClient (as Paho's MqttTokenAndroid):
 * waits for completion, then tells the action listener of success or failure.
 */
public class TokenBase implements IMqttToken {

    private IMqttActionListener listener;
    private volatile boolean isComplete;
    private volatile MqttException lastException;
    private final Object waitObject = new Object();
    private final MqttAndroidClient client;
    private Object userContext;
    private String[] topics;
    private IMqttToken delegate;
    private MqttException pendingException;

    public TokenBase(MqttAndroidClient client, Object userContext, IMqttActionListener listener) {
        this(client, userContext, listener, null);
    }

    public TokenBase(MqttAndroidClient client, Object userContext, IMqttActionListener listener, String[] topics) {
        this.client = client;
        this.userContext = userContext;
        this.listener = listener;
        this.topics = topics;
    }

    @Override
    public void waitForCompletion() throws MqttException {
        synchronized (waitObject) {
            try {
                while (!isComplete) {
                    waitObject.wait();
                }
            } catch (InterruptedException e) {
                // keep the interrupt; fall through only if the action completed
                Thread.currentThread().interrupt();
                if (!isComplete) {
                    throw new MqttException(e);
                }
            }
        }
        if (pendingException != null) {
            throw pendingException;
        }
    }

    @Override
    public void waitForCompletion(long timeout) throws MqttException {
        synchronized (waitObject) {
            try {
                if (!isComplete) {
                    waitObject.wait(timeout);
                }
            } catch (InterruptedException e) {
                // fall through with the state reached
            }
            if (!isComplete) {
                throw new MqttException(MqttException.REASON_CODE_CLIENT_TIMEOUT);
            }
            if (pendingException != null) {
                throw pendingException;
            }
        }
    }

    /** The action succeeded. */
    public void notifyComplete() {
        synchronized (waitObject) {
            isComplete = true;
            waitObject.notifyAll();
        }
        if (listener != null) {
            listener.onSuccess(this);
        }
    }

    /** The action failed. */
    public void notifyFailure(Throwable exception) {
        synchronized (waitObject) {
            isComplete = true;
            pendingException = exception instanceof MqttException ? (MqttException) exception : new MqttException(exception);
            lastException = pendingException;
            waitObject.notifyAll();
        }
        if (listener != null) {
            listener.onFailure(this, exception);
        }
    }

    @Override
    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete() {
        isComplete = true;
    }

    @Override
    public MqttException getException() {
        return lastException;
    }

    public void setException(MqttException exception) {
        lastException = exception;
    }

    @Override
    public IMqttAsyncClient getClient() {
        return client;
    }

    @Override
    public void setActionCallback(IMqttActionListener listener) {
        this.listener = listener;
    }

    @Override
    public IMqttActionListener getActionCallback() {
        return listener;
    }

    @Override
    public String[] getTopics() {
        return topics;
    }

    @Override
    public void setUserContext(Object userContext) {
        this.userContext = userContext;
    }

    @Override
    public Object getUserContext() {
        return userContext;
    }

    public void setDelegate(IMqttToken delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getMessageId() {
        return delegate != null ? delegate.getMessageId() : 0;
    }

    @Override
    public MqttWireMessage getResponse() {
        return delegate != null ? delegate.getResponse() : null;
    }

    @Override
    public boolean getSessionPresent() {
        return delegate != null && delegate.getSessionPresent();
    }

    @Override
    public int[] getGrantedQos() {
        return delegate != null ? delegate.getGrantedQos() : new int[0];
    }
}
