package br.com.cyroto.helper.model.event;

/**
 * A push message about a service, posted on EventBus to the open screen.
 */
public class MensagemEvent {

    private final String serviceid;
    private final String type;

    public MensagemEvent(String serviceid, String type) {
        this.serviceid = serviceid;
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
