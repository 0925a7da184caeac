package unnamed;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

/** Delivery token of a published MQTT message (Paho's IMqttDeliveryToken). */
public interface IMqttDeliveryTokenWrapper extends IMqttDeliveryToken {
}
