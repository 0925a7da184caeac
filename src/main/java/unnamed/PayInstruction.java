package unnamed;

/**
 * 支付说明 answered by PaymentApi.getPayInstruction.
 */
public class PayInstruction {
    public String title;
    public String content;
}
