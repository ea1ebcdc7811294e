package dev.fenviza.ifom.api;

/**
 * BudgetToken represents a reserved computational budget (millis per tick) that may be consumed.
 */
public interface BudgetToken {
    long getBudgetMillis(); // remaining token budget
    /**
     * Amounts are milliseconds, the same unit getBudgetMillis reports.
     */
    void consume(long millis); // consume budget
    void release(); // return unused budget
}
