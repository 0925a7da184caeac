package unnamed;

/**
 * 支付方式 row in PaymentPopupWindow.
 */
public class TransferType {
    public String name;

    public TransferType(String name) {
        this.name = name;
    }
}
