/*
 * Delivery token that adds, on top of TokenBase's completion tracking, the MQTT message it covers,
 * read back through getMessage.
 */
package unnamed;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttDeliveryToken extends TokenBase implements IMqttDeliveryToken {


    // The message which is being tracked by this token
    public MqttMessage message;


    public MqttDeliveryToken(MqttAndroidClient client, Object userContext,
                             org.eclipse.paho.client.mqttv3.IMqttActionListener callback, MqttMessage message) {
        super(client, userContext, callback);
        this.message = message;
    }

    // Stores the delivered message and marks the token as complete
    public void updateMessage(MqttMessage newMessage) {
        this.message = newMessage;
        super.notifyComplete();
    }

    /**
     * Replaces the message without completing the token, unlike updateMessage.
     */
    public void setMessage(MqttMessage msg){
        this.message = msg;
    }

    @Override
    public MqttMessage getMessage()  throws MqttException{
        return message;
    }

}
