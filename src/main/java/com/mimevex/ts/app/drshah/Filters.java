package com.mimevex.ts.app.drshah;

/**
 * The filter handed to AddPaymentDialogFragment.FilterListener.onFilter.
 */
public class Filters {
}
