// Stand-in for the kd.bos platform (the host that loads these plug-ins); not the platform itself.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/**
 * A validator that the platform runs before an operation: it is handed the rows, the operation key, the option
 * and the entity key, then validate() is called; every row with a message is refused.
 */
public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    protected String entityKey;

    private String operateKey;

    private OperateOption option = new OperateOption();

    private final List<Message> messages = new ArrayList<>();

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public void addErrorMessage(ExtendedDataEntity row, String message) {
        messages.add(new Message(row.getDataEntityIndex(), false, message));
    }

    public void addFatalErrorMessage(ExtendedDataEntity row, String message) {
        messages.add(new Message(row.getDataEntityIndex(), true, message));
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * A message with the index of the row it refuses.
     */
    public record Message(int rowIndex, boolean fatal, String text) {
    }
}
