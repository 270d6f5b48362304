/*
 * STAND-IN for the SMS network (JSR-120 Wireless Messaging API): a text message sent or
 * received through the folders of org.microemu.cldc.sms.Connection.
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

class SmsMessage implements TextMessage {

    private String address;
    private String text;
    /** The port a received message was sent to, or null. */
    String port;
    Date timestamp;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getPayloadText() {
        return text;
    }

    public void setPayloadText(String text) {
        this.text = text;
    }
}
