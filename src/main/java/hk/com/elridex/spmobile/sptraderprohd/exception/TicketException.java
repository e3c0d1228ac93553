/*
 * Checked exception carrying a message plus the PriceDeviation it concerns, which callers read
 * back through getTicket.
 */
package hk.com.elridex.spmobile.sptraderprohd.exception;

import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.PriceDeviation;

public class TicketException extends Exception {

    private PriceDeviation ticket;

    public TicketException(String message, PriceDeviation ticket) {
        super(message);
        this.ticket = ticket;
    }

    public PriceDeviation getTicket() {
        return ticket;
    }
}
