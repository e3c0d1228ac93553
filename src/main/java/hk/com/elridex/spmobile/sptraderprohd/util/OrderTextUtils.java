/*
 * Turns SPApiOrder fields into localized display text and status icons, and steps the numbers in
 * an order-entry form's price, quantity and lot EditText fields. getOrderSummary builds its line
 * from getSideText, getPriceText and getValidityText. getOrderStatusLabel adds getConditionText,
 * which sends every level and offset through getPriceText, so each one is formatted by the same
 * rules. All text lookups use the language that api.getLanguage() returns. Every stepper reads its
 * field, works out a value from the product cache and the trade context's tick or lot size, writes
 * the value back and moves the cursor to the end. The class keeps no mutable state, and every
 * stepper leaves its field untouched when locked is true.
 */
package hk.com.elridex.spmobile.sptraderprohd.util;

import android.graphics.Color;
import android.widget.EditText;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.ProductUtilsWrapper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextCategory;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spcore.cache.ProductCache;

import org.apache.commons.lang3.StringUtils;

public class OrderTextUtils {

    private static final String CLASS_NAME = OrderTextUtils.class.getName();

    /**
     * Maps side code 'B' to UiHelper.colorBlue700 and 'S' to UiHelper.colorRed700; any other char,
     * including a blank or lowercase code, falls back to Color.BLACK.
     */
    public static int getSideColor(char sideCode) {
        switch (sideCode) {
            case 'B':
                return UiHelper.colorBlue700;
            case 'S':
                return UiHelper.colorRed700;
            default:
                return Color.BLACK;
        }
    }

    /**
     * Builds the validity part of an order line: a localized word chosen by validType, then ",
     * T+1" when bit 0 of orderOpt is set. A validType outside 0..4 adds no word, so the result can
     * be just ", T+1" or an empty string.
     */
    public static String getValidityText(SPNativeApiProxyWrapper api, byte validType, long validTime, long orderOpt) {
        Language lang = api.getLanguage();
        StringBuilder sb = new StringBuilder();
        String temp;

        // The values 0 to 4 select the TODAY, FAK, FOK, GTC and GTD keys in that order; type 4 is
        // the only one that looks at validTime.
        if (validType == 0) {
            temp = TextRegistry.getText(lang, TextKey.TODAY);
            sb.append(temp);
        } else if (validType == 1) {
            temp = TextRegistry.getText(lang, TextKey.FAK);
            sb.append(temp);
        } else if (validType == 2) {
            temp = TextRegistry.getText(lang, TextKey.FOK);
            sb.append(temp);
        } else if (validType == 3) {
            temp = TextRegistry.getText(lang, TextKey.GTC);
            sb.append(temp);
        } else if (validType == 4) {
            // For type 4 a nonzero validTime is shown as a date from
            // CommonUtilsWrapper.getDateFromTimestamp, and the generic GTD word is used only when
            // the time is 0.
            temp = (validTime != 0)
                    ? CommonUtilsWrapper.getDateFromTimestamp(validTime)
                    : TextRegistry.getText(lang, TextKey.GTD);
            sb.append(temp);
        }

        // The T+1 suffix is checked separately from validType, so it is added after whichever word
        // came first. For example, validType 3 with bit 0 set gives the GTC text followed by ",
        // T+1".
        if (CommonUtilsWrapper.isSetIntBit(orderOpt, 0)) {
            sb.append(",").append(" T+1");
        }

        return sb.toString();
    }

    /**
     * Formats one price for display. Two sentinel cases return a localized word instead of a
     * number. Otherwise the number is formatted from the cached product's own DecInPrice and
     * TickSize when the product is known, and from the caller's decInPrice only when it is not.
     * getConditionText also passes computed offsets through here with the order's OrderType, so
     * the same sentinel checks apply to those offsets too.
     */
    public static String getPriceText(SPNativeApiProxyWrapper api, double price, int decInPrice, byte orderType, String prodCode) {
        StringBuilder sb = new StringBuilder();
        String temp;
        Language lang = api.getLanguage();
        // Order type 6 with a price of exactly 0.0 shows the MARKET text; order type 6 with any
        // other price is formatted as a number.
        if (orderType == 6 && price == 0.0d) {
            temp = TextRegistry.getText(lang, TextKey.MARKET);
        } else if (orderType == 2 || price == 2147483647d) {
            temp = TextRegistry.getText(lang, TextKey.AO);
        } else {
            // When the product is in the cache, its settings take precedence over the decInPrice
            // argument.
            TProduct product = api.getCacheHolder().getProductCache().getProduct(prodCode, false);
            if (product == null) {
                temp = CommonUtilsWrapper.getPriceStr(price, decInPrice);
            } else {
                temp = CommonUtilsWrapper.getPriceStrWithBase(price, product.DecInPrice, product.TickSize);
            }
        }
        sb.append(temp);
        return sb.toString();
    }

    /**
     * Builds a one-line summary of the form "#<IntOrderNo>, <ProdCode>, <side> <qty>@<price>,
     * <validity> <Ref>". For example, order 12 on product ABC, side 'B', validity text "V" and ref
     * "r1" gives "#12, ABC, <buy text> <qty>@<price>, V r1". An unknown side leaves an empty side
     * word but keeps the surrounding spaces.
     */
    public static String getOrderSummary(SPNativeApiProxyWrapper api, SPApiOrder dd) {
        StringBuilder sb = new StringBuilder();
        sb.append("#").append(dd.IntOrderNo).append(",");
        sb.append(" ").append(dd.ProdCode).append(",");
        sb.append(" ").append(getSideText(api.getLanguage(), dd.BuySell));
        sb.append(" ");
        // The quantity shown depends on Status: 9 shows only TradedQty, 8 shows Qty followed by
        // TradedQty in brackets, as in "10(4)", and every other status shows Qty.
        if (dd.Status == 9) {
            sb.append(CommonUtilsWrapper.getBigQtyStrFromInt(dd.TradedQty, false));
        } else if (dd.Status == 8) {
            sb.append(CommonUtilsWrapper.getBigQtyStrFromInt(dd.Qty, false)).append("(").append(CommonUtilsWrapper.getBigQtyStrFromInt(dd.TradedQty, false)).append(")");
        } else {
            sb.append(CommonUtilsWrapper.getBigQtyStrFromInt(dd.Qty, false));
        }
        sb.append("@").append(getPriceText(api, dd.Price, dd.DecInPrice, dd.OrderType, dd.ProdCode));
        sb.append(",");
        // A null Ref becomes an empty string, so the line then ends with the validity text and one
        // trailing space.
        sb.append(" ").append(getValidityText(api, dd.ValidType, dd.ValidTime, dd.OrderOptions)).append(" ").append(StringUtils.defaultString(dd.Ref, ""));
        return sb.toString();
    }

    /**
     * Returns the localized BUY or SELL word for 'B' or 'S'. Any other char returns "" without a
     * registry lookup.
     */
    public static String getSideText(Language lang, char side) {
        TextKey key;
        switch (side) {
            case 'B':
                key = TextKey.BUY;
                break;
            case 'S':
                key = TextKey.SELL;
                break;
            default:
                return "";
        }
        return TextRegistry.getText(lang, key);
    }

    /**
     * Steps the price field by morekeyMinusClicked ticks in the direction given by moreKeyMode (-1
     * down, 1 up; other values only snap and reformat). It returns without change when locked is
     * true, when moreKeyClitoopen is nonzero or when prodCode is not in the product cache. An
     * empty field is filled with the product's last price instead of being stepped.
     */
    public static void adjustPrice(EditText priceEdit, double basePrice, double price,
                                   SPNativeApiProxyWrapper api, String prodCode,
                                   int moreKeyMode, int morekeyMinusClicked, int moreKeyClitoopen,
                                   final boolean locked, boolean clearInputEnable) {

        if (locked) {
            return;
        }
        // Any nonzero moreKeyClitoopen suppresses the step entirely, before any cache lookup.
        if (moreKeyClitoopen != 0) {
            return;
        }
        ProductCache productCache = api.getCacheHolder().getProductCache();

        TProduct productInfo = productCache.getProduct(prodCode, false);
        // Without a cached product there are no DecInPrice and TickSize to format with, so the
        // field is left as it is.
        if (productInfo == null) {
            return;
        }

        boolean priceEmpty = false;
        // This quote is used only to seed an empty field; a non-empty entry is stepped from its
        // own value.
        double oldPrice = QuoteUtils.getLastPrice(api, productInfo);

        String priceStr = priceEdit.getText().toString();
        if (StringUtils.isEmpty(priceStr)) {
            // Nothing entered yet: start from the product's current price
            priceStr = CommonUtilsWrapper.getPriceStrWithBase(oldPrice, productInfo.DecInPrice, productInfo.TickSize);
            priceEdit.setText(priceStr);
            // Seeding counts as the whole action: no tick step is applied on this call, and the
            // next press steps from the price just written.
            priceEmpty = true;
        }
        if (!priceEmpty) {
            double newPrice = UiHelper.parsePrice(priceStr);
            // The tick size is looked up for the entered price and the mode, so products whose
            // tick varies with price level get the tick that fits the current entry.
            double tick = api.getTradeContext().getTickSize(prodCode, newPrice, moreKeyMode);
            double rem = QuoteUtils.remainder2(newPrice, tick);
            // Snap the entered price onto the tick grid before stepping
            if (rem != 0.0 && tick != 0) {
                // The int cast truncates toward zero. For example, 10.37 with a tick of 0.05 gives
                // 207.4 ticks, so the price becomes 207 × 0.05 = 10.35. A negative price is pulled
                // toward zero as well, so -10.37 becomes -10.35.
                newPrice = ((int) (newPrice / tick)) * tick;
            }

            // The step is a whole number of ticks. For example, 10.35 with tick 0.05, mode 1 and
            // morekeyMinusClicked 2 becomes 10.45; with mode -1 it becomes 10.25.
            if (moreKeyMode == -1) {
                newPrice = newPrice - ((double) morekeyMinusClicked) * tick;
            } else if (moreKeyMode == 1) {
                newPrice = newPrice + ((double) morekeyMinusClicked) * tick;
            }

            // When clear-input is off and the product is not a spread, a zero or negative result
            // is raised to one tick. Spread products and clear-input mode keep non-positive prices
            // as computed.
            if (!clearInputEnable) {
                double minPrice = tick;
                if (productInfo != null && !ProductUtilsWrapper.isSpread(productInfo.ProdType)) {
                    if (newPrice <= 0.0) {
                        newPrice = minPrice;
                    }
                }
            }
            // The result is reformatted with the product's own decimals and tick size rather than
            // the parsed text's precision.
            priceStr = CommonUtilsWrapper.getPriceStrWithBase(newPrice, productInfo.DecInPrice, productInfo.TickSize);
            priceEdit.setText(priceStr);
            // The cursor goes to the end so that further typing appends to the new value.
            priceEdit.setSelection(priceEdit.getText().length());
        }
    }

    /**
     * Steps the integer quantity field by morekeyMinusClicked units in the direction of
     * moreKeyMode. It has the same locked and moreKeyClitoopen guards as adjustPrice but does not
     * use stockApi or prodCode.
     */
    public static void adjustQuantity(EditText qtyEdit, SPNativeApiProxyWrapper stockApi,
                                      String prodCode, int moreKeyMode, int morekeyMinusClicked, int moreKeyClitoopen,
                                      final boolean locked, boolean clearInputEnable, boolean cbbAuto) {
        if (locked) {
            return;
        }

        if (moreKeyClitoopen != 0) {
            return;
        }
        String oldQtyStr = qtyEdit.getText().toString();

        int oldQty = 0;
        // Empty or non-numeric text, including decimals such as "1.5", silently counts as 0, and
        // the step starts from there.
        try {
            oldQty = Integer.parseInt(oldQtyStr);
        } catch (Exception e) {
            ;
        }

        // For example, text "5" with mode 1 and morekeyMinusClicked 3 becomes 8, and with mode -1
        // it becomes 2; any other mode leaves 5.
        if (moreKeyMode == -1) {
            oldQty = oldQty - morekeyMinusClicked;
        } else if (moreKeyMode == 1) {
            oldQty = oldQty + morekeyMinusClicked;
        }

        // Without clear-input the field is replaced by the step amount
        if (!clearInputEnable) {
            // This overwrites the stepped result, so "5" with 3 clicks becomes 3 whatever the
            // mode.
            oldQty = morekeyMinusClicked;
        } else if (!cbbAuto && oldQty < 0) {
            oldQty = 0;
        }

        // The value is always written back, even when it has not changed, and the cursor is placed
        // after it.
        qtyEdit.setText(String.valueOf(oldQty));
        qtyEdit.setSelection(qtyEdit.getText().length());
    }

    /**
     * Moves the lot-count field one step down (mode -1) or up (mode 1). stockApi and prodCode are
     * not used, and no lower bound is applied, so repeated decrements can go negative.
     */
    public static void stepLotCount(EditText lotSizeEdit, SPNativeApiProxyWrapper stockApi,
                                    String prodCode, int moreKeyMode, final boolean locked) {
        if (locked) {
            return;
        }
        String oldLotCountStr = lotSizeEdit.getText().toString();
        // An empty field is only set to "0"; that press applies no step and does not move the
        // cursor.
        if (StringUtils.isEmpty(oldLotCountStr)) {
            lotSizeEdit.setText("0");
        } else {
            int oldLotCount = 0;
            try {
                oldLotCount = Integer.parseInt(oldLotCountStr);
            } catch (Exception e) {
                // Non-numeric text is treated as 0, so a decrement from it gives -1.
                oldLotCount = 0;
            }
            // The step is always exactly one, however many times the more-key was clicked.
            if (moreKeyMode == -1) {
                oldLotCount = oldLotCount - 1;
            } else if (moreKeyMode == 1) {
                oldLotCount = oldLotCount + 1;
            }

            lotSizeEdit.setText(String.valueOf(oldLotCount));
            lotSizeEdit.setSelection(lotSizeEdit.getText().length());
        }
    }

    /**
     * Steps the quantity field by whole lots of the product's lot size, optionally capped at
     * maxLots lots. It returns without change when locked is true, when prodCode is empty or when
     * the existing text is not an integer.
     */
    public static void adjustToLotSize(EditText qtyEdit, SPNativeApiProxyWrapper stockApi,
                                       String prodCode, int moreKeyMode, final boolean locked, int maxLots) {
        if (locked) {
            return;
        }
        // The lot size is keyed by product code, so nothing can be computed without one.
        if (StringUtils.isEmpty(prodCode)) {
            return;
        }

        String oldQtyStr = qtyEdit.getText().toString();

        int oldQty = 0;
        // An empty field is filled with one lot size exactly as the trade context returns it; no
        // rounding, step or cap is applied on this call.
        if (oldQtyStr.length() == 0) {
            oldQty = stockApi.getTradeContext().getLotSize(prodCode);
        } else {
            try {
                // Integer.valueOf fails on non-integer text, and the method then leaves the field
                // unchanged instead of resetting it.
                oldQty = Integer.valueOf(oldQtyStr);
            } catch (Exception e) {
                return;
            }

            int lotSize = stockApi.getTradeContext().getLotSize(prodCode);
            // A lot size of 0 is treated as 1, which keeps the division below from throwing
            // ArithmeticException.
            if (lotSize == 0) lotSize = 1;
            // Integer division rounds down to a whole lot. For example, 250 with a lot size of 100
            // becomes 200, and a following step up gives 300.
            oldQty = oldQty / lotSize * lotSize;

            if (moreKeyMode == -1) {
                oldQty = oldQty - lotSize;
            } else if (moreKeyMode == 1) {
                oldQty = oldQty + lotSize;
            }

            // Any result of 1 or less becomes one lot. For example, 100 stepped down gives 0 and
            // is reset to 100, so a step never removes the last lot.
            if (oldQty <= 1) oldQty = lotSize;
            // -1 means no upper limit on the number of lots
            if (maxLots != -1) {
                // For example, lot size 100 with maxLots 5 caps any result above 500 at 500.
                oldQty = (oldQty > (lotSize * maxLots)) ? (lotSize * maxLots) : oldQty;
            }
        }
        qtyEdit.setText(String.valueOf(oldQty));
        qtyEdit.setSelection(qtyEdit.getText().length());
    }

    /**
     * Sends a more-key press to the stepper that matches the field kind: the TICK kind goes to
     * adjustQuantity and the TICK_SIZE kind to stepPrice, with every other argument passed on
     * unchanged.
     */
    public static void adjustByMode(FieldKind entryType,
                                    EditText inputEdit,
                                    SPNativeApiProxyWrapper stockApi, String prodCode,
                                    int moreKeyMode, int morekeyMinusClicked, int moreKeyClitoopen, final boolean locked, boolean clearInputEnable, boolean cbbAuto) {
        // Any other FieldKind does nothing. A null entryType makes the enum switch throw
        // NullPointerException.
        switch (entryType) {
            case TICK:
                adjustQuantity(inputEdit, stockApi,
                        prodCode, moreKeyMode, morekeyMinusClicked, moreKeyClitoopen, locked, clearInputEnable, cbbAuto);
                break;
            case TICK_SIZE:
                stepPrice(inputEdit, stockApi,
                        prodCode, moreKeyMode, morekeyMinusClicked, moreKeyClitoopen, locked, clearInputEnable, cbbAuto);
                break;
        }
    }

    /**
     * True only for orders with CondType 0 in which at least one of UpLevel, UpPrice, DownLevel or
     * DownPrice is nonzero. An order with any nonzero CondType is never counted here, whatever
     * those fields hold.
     */
    public static boolean hasPriceTrigger(SPApiOrder dd) {
        if (dd.CondType != 0) {
            return false;
        } else {
            return (dd.UpLevel != 0 || dd.UpPrice != 0 || dd.DownLevel != 0 || dd.DownPrice != 0);
        }
    }

    /**
     * Picks an icon resource id for an order from Status, BuySell, CondType and, for CondType 0,
     * ValidType. Status 1 or 3 gives the active icon and Status 2 the inactive one. Any other
     * status, side or unmatched type combination leaves the result at 0, which callers must treat
     * as no icon.
     */
    public static int getStatusIcon(SPApiOrder dd) {
        int iconId = 0;

        // Status 0 short-circuits to the raw loading resource before the side or condition is
        // looked at, so it is the only case that returns an R.raw id rather than an R.drawable id.
        if (dd.Status == 0) {
            iconId = R.raw.loading;
            return iconId;
        }

        // Checked first: orders that hasPriceTrigger accepts use the bb_ icons for their side,
        // regardless of ValidType.
        if (hasPriceTrigger(dd)) {
            switch (dd.BuySell) {
                case 'B':
                    if (dd.Status == 1 || dd.Status == 3) {
                        iconId = R.drawable.bb_buy;
                    } else if (dd.Status == 2) {
                        iconId = R.drawable.bb_buy_inactive;
                    }
                    break;
                case 'S':
                    if (dd.Status == 1 || dd.Status == 3) {
                        iconId = R.drawable.bb_sell;
                    } else if (dd.Status == 2) {
                        iconId = R.drawable.bb_sell_inactive;
                    }
                    break;
            }
        } else {
            // Orders without a price trigger pick their icon family by CondType; the values 1, 3,
            // 4, 6, 8 and 9 have families of their own.
            switch (dd.CondType) {
                case 0:
                    switch (dd.BuySell) {
                        case 'B':
                            // Only CondType 0 looks further at ValidType 0 to 4, giving a separate
                            // icon pair for each validity per side; any other ValidType gives no
                            // icon.
                            if (dd.ValidType == 0) {
                                if (dd.Status == 1 || dd.Status == 3) {
                                    iconId = R.drawable.nr_buy;
                                } else if (dd.Status == 2) {
                                    iconId = R.drawable.nr_buy_inactive;
                                }
                            } else if (dd.ValidType == 1) {
                                if (dd.Status == 1 || dd.Status == 3) {
                                    iconId = R.drawable.fak_buy;
                                } else if (dd.Status == 2) {
                                    iconId = R.drawable.fak_buy_inactive;
                                }
                            } else if (dd.ValidType == 2) {
                                if (dd.Status == 1 || dd.Status == 3) {
                                    iconId = R.drawable.fok_buy;
                                } else if (dd.Status == 2) {
                                    iconId = R.drawable.fok_buy_inactive;
                                }
                            } else if (dd.ValidType == 3) {
                                if (dd.Status == 1 || dd.Status == 3) {
                                    iconId = R.drawable.gtc_buy;
                                } else if (dd.Status == 2) {
                                    iconId = R.drawable.gtc_buy_inactive;
                                }
                            } else if (dd.ValidType == 4) {
                                if (dd.Status == 1 || dd.Status == 3) {
                                    iconId = R.drawable.gtd_buy;
                                } else if (dd.Status == 2) {
                                    iconId = R.drawable.gtd_buy_inactive;
                                }
                            }
                            break;
                        case 'S':
                            if (dd.ValidType == 0) {
                                if (dd.Status == 1 || dd.Status == 3) {
                                    iconId = R.drawable.nr_sell;
                                } else if (dd.Status == 2) {
                                    iconId = R.drawable.nr_sell_inactive;
                                }
                            } else if (dd.ValidType == 1) {
                                if (dd.Status == 1 || dd.Status == 3) {
                                    iconId = R.drawable.fak_sell;
                                } else if (dd.Status == 2) {
                                    iconId = R.drawable.fak_sell_inactive;
                                }
                            } else if (dd.ValidType == 2) {
                                if (dd.Status == 1 || dd.Status == 3) {
                                    iconId = R.drawable.fok_sell;
                                } else if (dd.Status == 2) {
                                    iconId = R.drawable.fok_sell_inactive;
                                }
                            } else if (dd.ValidType == 3) {
                                if (dd.Status == 1 || dd.Status == 3) {
                                    iconId = R.drawable.gtc_sell;
                                } else if (dd.Status == 2) {
                                    iconId = R.drawable.gtc_sell_inactive;
                                }
                            } else if (dd.ValidType == 4) {
                                if (dd.Status == 1 || dd.Status == 3) {
                                    iconId = R.drawable.gtd_sell;
                                } else if (dd.Status == 2) {
                                    iconId = R.drawable.gtd_sell_inactive;
                                }
                            }
                            break;
                    }
                    break;
                case 1:
                    switch (dd.BuySell) {
                        case 'B':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.stop_buy;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.stop_buy_inactive;
                            }
                            break;
                        case 'S':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.stop_sell;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.stop_sell_inactive;
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (dd.BuySell) {
                        case 'B':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.scht_buy;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.scht_buy_inactive;
                            }
                            break;
                        case 'S':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.scht_sell;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.scht_sell_inactive;
                            }
                            break;
                    }
                    break;
                case 4:
                    switch (dd.BuySell) {
                        case 'B':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.oco_buy;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.oco_buy_inactive;
                            }
                            break;
                        case 'S':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.oco_sell;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.oco_sell_inactive;
                            }
                            break;
                    }
                    break;
                case 6:
                    switch (dd.BuySell) {
                        case 'B':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.ens_buy;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.ens_buy_inactive;
                            }
                            break;
                        case 'S':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.ens_sell;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.ens_sell_inactive;
                            }
                            break;
                    }
                    break;
                case 8:
                    switch (dd.BuySell) {
                        case 'B':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.comboopen_buy;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.comboopen_buy_inactive;
                            }
                            break;
                        case 'S':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.comboopen_sell;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.comboopen_sell_inactive;
                            }
                            break;
                    }
                    break;
                case 9:
                    switch (dd.BuySell) {
                        case 'B':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.comboclose_buy;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.comboclose_buy_inactive;
                            }
                            break;
                        case 'S':
                            if (dd.Status == 1 || dd.Status == 3) {
                                iconId = R.drawable.comboclose_sell;
                            } else if (dd.Status == 2) {
                                iconId = R.drawable.comboclose_sell_inactive;
                            }
                            break;
                    }
                    break;
                // CondType values not listed above, such as 2, 5 or 7, produce no icon.
                default:
                    break;
            }
        }

        // Reaching here with 0 means no branch matched the combination.
        return iconId;
    }

    /**
     * Starts with the ORDER-category text for the numeric Status, then a space, then the condition
     * text when there is one. The trailing space is present even when no condition text follows.
     */
    public static String getOrderStatusLabel(SPNativeApiProxyWrapper api, SPApiOrder dd) {
        StringBuilder sb = new StringBuilder();
        sb.append(
                TextRegistry.getCategoryText(TextCategory.ORDER, api.getLanguage(), dd.Status)
        ).append(" ");

        // This test is broader than hasPriceTrigger: any nonzero CondType qualifies, as does
        // CondType 0 with a nonzero trigger field, so every kind of conditional order gets a
        // condition description.
        if (dd.CondType != 0 || (dd.UpLevel != 0.0 || dd.UpPrice != 0.0 || dd.DownLevel != 0.0 || dd.DownPrice != 0.0)) {
            sb.append(getConditionText(api, dd));
        }

        return sb.toString();
    }


    /**
     * Steps the price field by morekeyMinusClicked ticks. Unlike adjustPrice, an empty field is
     * not seeded from a quote, and the tick size comes from the live quote rather than the entered
     * price. The result is floored at 0 unless cbbAuto is true. It has the same locked,
     * moreKeyClitoopen and product-cache guards as adjustPrice.
     */
    public static void stepPrice(EditText priceEdit, SPNativeApiProxyWrapper api,
                                 String prodCode, int moreKeyMode, int morekeyMinusClicked, int moreKeyClitoopen,
                                 final boolean locked, boolean clearInputEnable, boolean cbbAuto) {

        if (locked) {
            return;
        }
        if (moreKeyClitoopen != 0) {
            return;
        }
        ProductCache productCache = api.getCacheHolder().getProductCache();
        TProduct productInfo = productCache.getProduct(prodCode, false);
        if (productInfo == null) {
            return;
        }
        // Stepping up uses the sell-side quote, stepping down the buy-side quote
        int sdie = moreKeyMode == 1 ? 'S' : 'B';
        // Any mode other than 1, including 0, takes the 'B' quote.
        double oldPrice = api.getTradeContext().getPrice(prodCode, (char) sdie);

        String priceStr = priceEdit.getText().toString();

        double newPrice = UiHelper.parsePrice(priceStr);
        // Because the tick is looked up at the quote's price level, a product with price-dependent
        // ticks is stepped by the tick at the market price, even if the typed price sits at a
        // different level.
        double tick = api.getTradeContext().getTickSize(prodCode, oldPrice, moreKeyMode);
        double rem = QuoteUtils.remainder2(newPrice, tick);
        // The same truncating snap as in adjustPrice is applied. For example, 10.37 with tick 0.05
        // becomes 10.35 before stepping.
        if (rem != 0.0 && tick != 0) {
            newPrice = ((int) (newPrice / tick)) * tick;
        }

        if (moreKeyMode == -1) {
            newPrice = newPrice - ((double) morekeyMinusClicked) * tick;
        } else if (moreKeyMode == 1) {
            newPrice = newPrice + ((double) morekeyMinusClicked) * tick;
        }
        // Negative results are kept only when cbbAuto is true; otherwise they become 0, while zero
        // itself is allowed, unlike adjustPrice's one-tick floor.
        if (!cbbAuto && newPrice < 0.0) {
            newPrice = 0.0d;
        }
        priceStr = CommonUtilsWrapper.getPriceStrWithBase(newPrice, productInfo.DecInPrice, productInfo.TickSize);
        // An empty formatted string is replaced by "0", so the field is never left blank by this
        // method.
        priceStr = StringUtils.isEmpty(priceStr) ? "0" : priceStr;
        priceEdit.setText(priceStr);
        priceEdit.setSelection(priceEdit.getText().length());
    }

    /**
     * Builds the text that describes an order's trigger condition. Sections are chosen by
     * CondType, StopType and BuySell, and each number goes through getPriceText. The price-trigger
     * section and the CondType sections cannot both apply, because hasPriceTrigger requires
     * CondType 0. CondType 0 without trigger fields, and any unlisted CondType, give an empty
     * string.
     */
    public static String getConditionText(SPNativeApiProxyWrapper api, SPApiOrder dd) {
        Language lang = api.getLanguage();
        StringBuilder sb = new StringBuilder();
        String temp;

        // Computed once up front, so the section below uses the same result.
        boolean hasPriceTrigger = OrderTextUtils.hasPriceTrigger(dd);

        // CondType 1 and 6 show StopLevel with a prefix chosen by StopType. 'U' uses ">=" and 'D'
        // uses "<=". For 'L' and 'P' the comparison flips with the side: a buy stop-loss reads
        // SL>= and a buy take-profit reads TP<=, and sell orders use the opposite signs.
        if (dd.CondType == 1 || dd.CondType == 6) {
            temp = OrderTextUtils.getPriceText(api, dd.StopLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
            if (dd.StopType == 'U') {
                sb.append("UP>=").append(temp);
            }
            if (dd.StopType == 'D') {
                sb.append("DN<=").append(temp);
            }
            if (dd.StopType == 'L') {
                if (dd.BuySell == 'B')
                    sb.append("SL>=").append(temp);
                if (dd.BuySell == 'S')
                    sb.append("SL<=").append(temp);
            }
            if (dd.StopType == 'P') {
                if (dd.BuySell == 'B')
                    sb.append("TP<=").append(temp);
                if (dd.BuySell == 'S')
                    sb.append("TP>=").append(temp);
            }
            // CondType 6 with StopType 'L' adds a bracket of two derived values. For a buy with
            // UpLevel 105 and DownLevel 100 the first value is 5; with UpPrice 103 and StopLevel
            // 101 the second is 2, which gives "(Tr<=5,_2)" before formatting. For a sell the
            // first value is the sum of DownLevel and UpLevel, and the second is StopLevel minus
            // DownPrice.
            if (dd.CondType == 6) {
                if (dd.StopType == 'L') {
                    if (dd.BuySell == 'B') {
                        String offset = getPriceText(api, dd.UpLevel - dd.DownLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                        String stepUp = getPriceText(api, dd.UpPrice - dd.StopLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                        sb.append("(Tr<=").append(offset).append(",_").append(stepUp).append(")");
                    }
                    if (dd.BuySell == 'S') {
                        String offset = getPriceText(api, dd.DownLevel + dd.UpLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                        String triggerShift = getPriceText(api, dd.StopLevel - dd.DownPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                        sb.append("(Tr>=").append(offset).append(",+").append(triggerShift).append(")");
                    }
                }

            }
        }
        // The profit, loss and revert distances are worked out from Price and the trigger fields.
        // For example, a buy with Price 100, UpLevel 110, DownLevel 95 and DownPrice 94 shows
        // profit 10, loss 5 and "(+1)". A sell mirrors this: profit is Price minus DownLevel, loss
        // is UpLevel minus Price, and revert is UpPrice minus UpLevel. No space is inserted
        // between the LOSS word and its number.
        if (hasPriceTrigger) {
            if (dd.BuySell == 'B') {


                String strInitPrice = getPriceText(api, dd.UpLevel - dd.Price, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String strRecyclePrice = getPriceText(api, dd.Price - dd.DownLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);

                String revertPrice = getPriceText(api, dd.DownLevel - dd.DownPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                sb
                        .append(TextRegistry.getText(lang, TextKey.BULLBEAR_BUY))
                        .append("=")
                        .append(TextRegistry.getText(lang, TextKey.PROFIT))
                        .append(" ")
                        .append(strInitPrice)
                        .append(" ")
                        .append(TextRegistry.getText(lang, TextKey.LOSS))
                        .append(strRecyclePrice).append("(+").append(revertPrice).append(")");

            }
            if (dd.BuySell == 'S') {
                String strInitPrice = getPriceText(api, dd.Price - dd.DownLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String strRecyclePrice = getPriceText(api, dd.UpLevel - dd.Price, dd.DecInPrice, dd.OrderType, dd.ProdCode);

                String revertPrice = getPriceText(api, dd.UpPrice - dd.UpLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);

                sb
                        .append(TextRegistry.getText(lang, TextKey.BULLBEAR_SELL))
                        .append("=")
                        .append(TextRegistry.getText(lang, TextKey.PROFIT))
                        .append(" ")
                        .append(strInitPrice)
                        .append(" ")
                        .append(TextRegistry.getText(lang, TextKey.LOSS))
                        .append(strRecyclePrice).append("(+").append(revertPrice).append(")");
            }
        }
        // CondType 3 appends only the full date and time of SchedTime.
        if (dd.CondType == 3) {
            sb.append(CommonUtilsWrapper.getFullDateTimeStr(dd.SchedTime));
        }
        // CondType 4 shows the up-side pair for a buy, UpPrice with ">=" UpLevel, and the
        // down-side pair for a sell, DownPrice with "<=" DownLevel. Any other side adds nothing.
        if (dd.CondType == 4) {
            if (dd.BuySell == 'B') {
                String p1 = getPriceText(api, dd.UpPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p2 = getPriceText(api, dd.UpLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                sb.append("OCO SL:").append(p1).append("(>=").append(p2).append(")");
            }
            if (dd.BuySell == 'S') {
                String p1 = getPriceText(api, dd.DownPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p2 = getPriceText(api, dd.DownLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                sb.append("OCO SL:").append(p1).append("(<=").append(p2).append(")");
            }
        }
        // CondType 8 has two parts: first an opening part with the stop condition on StopLevel,
        // then a closing part in brackets whose layout depends on the value in UpLevel, and an
        // optional time at the end.
        if (dd.CondType == 8) {
            sb.append(TextRegistry.getText(lang, TextKey.OPEN_POSITION_ABBR)).append(":");

            if (dd.StopType == 'U') {
                temp = OrderTextUtils.getPriceText(api, dd.StopLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                sb.append(TextRegistry.getText(lang, TextKey.STOP_UP_TXT)).append(temp);
            }
            if (dd.StopType == 'D') {
                temp = OrderTextUtils.getPriceText(api, dd.StopLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                sb.append(TextRegistry.getText(lang, TextKey.STOP_DOWN_TXT)).append(temp);
            }
            if (dd.StopType == 'L') {
                temp = OrderTextUtils.getPriceText(api, dd.StopLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                if (dd.BuySell == 'B')
                    sb.append(TextRegistry.getText(lang, TextKey.STOPLOSS)).append(">=").append(temp);
                if (dd.BuySell == 'S')
                    sb.append(TextRegistry.getText(lang, TextKey.STOPLOSS)).append("<=").append(temp);
            }
            if (dd.StopType == 'P') {
                temp = OrderTextUtils.getPriceText(api, dd.StopLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                if (dd.BuySell == 'B')
                    sb.append(TextRegistry.getText(lang, TextKey.TAKEPROFIT)).append("<=").append(temp);
                if (dd.BuySell == 'S')
                    sb.append(TextRegistry.getText(lang, TextKey.TAKEPROFIT)).append(">=").append(temp);
            }

            sb.append("(");

            sb.append(TextRegistry.getText(lang, TextKey.CLOSE_POSITION_ABBR)).append(":");
            // UpLevel holds the closing order's kind for combo orders
            double value = dd.UpLevel;
            // Values 1 and 11 show the stop loss as DownLevel+DownPrice, and 11 also puts "@"
            // before it. For example, DownLevel 95 with DownPrice 1 under value 11 shows the
            // STOPLOSS word followed by "@95+1".
            if (value == 1.0 || value == 11.0) {
                String p1 = getPriceText(api, dd.DownLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p2 = getPriceText(api, dd.DownPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String prefix = (value == 11.0) ? "@" : "";
                sb.append(TextRegistry.getText(lang, TextKey.STOPLOSS)).append(prefix).append(p1).append("+").append(p2);
            } else if (value == 6.0 || value == 16.0) {
                String p1 = getPriceText(api, dd.UpPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p2 = getPriceText(api, dd.DownLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p3 = getPriceText(api, dd.DownPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String prefix = (value == 16.0) ? "@" : "";
                sb
                        .append(TextRegistry.getText(lang, TextKey.STOPLOSS)).append(prefix).append(p2).append("+").append(p3)
                        .append(TextRegistry.getText(lang, TextKey.STEP)).append(p1);
            } else if (value == 3.0) {
                // Value 3 shows only the MARKET word inside the brackets.
                sb.append(TextRegistry.getText(lang, TextKey.MARKET));
            } else if (value == 4.0) {
                String p1 = getPriceText(api, dd.UpPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p2 = getPriceText(api, dd.DownLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p3 = getPriceText(api, dd.DownPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                sb.append(TextRegistry.getText(lang, TextKey.PROFIT)).append(p1).append(" ");
                sb.append(TextRegistry.getText(lang, TextKey.LOSS)).append(p2).append("+").append(p3);
            } else if (value == 14.0) {
                String p1 = getPriceText(api, dd.UpPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p2 = getPriceText(api, dd.DownLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p3 = getPriceText(api, dd.DownPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                sb
                        .append(TextRegistry.getText(lang, TextKey.PROFIT)).append("@").append(p1).append(" ")
                        .append(TextRegistry.getText(lang, TextKey.LOSS)).append("@").append(p2).append("+").append(p3);
            }

            // The bracket is always closed, whichever closing branch ran or if none did.
            sb.append(")");

            // A nonzero SchedTime adds the time formatted with the "%R" pattern directly after the
            // bracket, with no separator; a SchedTime of 0 adds nothing.
            if (dd.SchedTime != 0) {
                sb.append(CommonUtilsWrapper.getTimestampStr(dd.SchedTime, "%R"));
            }
        }
        // CondType 9 starts with the close abbreviation, then the same StopType and side rules on
        // StopLevel as CondType 8, then extra detail chosen by the value in UpLevel.
        if (dd.CondType == 9) {
            String stopPrice = getPriceText(api, dd.StopLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
            sb.append(TextRegistry.getText(lang, TextKey.CLOSE_POSITION_ABBR));
            if (dd.StopType == 'U') {
                sb.append(TextRegistry.getText(lang, TextKey.STOP_UP_TXT)).append(stopPrice);
            }
            if (dd.StopType == 'D') {
                sb.append(TextRegistry.getText(lang, TextKey.STOP_DOWN_TXT)).append(stopPrice);
            }
            if (dd.StopType == 'L') {
                if (dd.BuySell == 'B')
                    sb.append(TextRegistry.getText(lang, TextKey.STOPLOSS)).append(">=").append(stopPrice);
                if (dd.BuySell == 'S')
                    sb.append(TextRegistry.getText(lang, TextKey.STOPLOSS)).append("<=").append(stopPrice);
            }
            if (dd.StopType == 'P') {
                if (dd.BuySell == 'B')
                    sb.append(TextRegistry.getText(lang, TextKey.TAKEPROFIT)).append("<=").append(stopPrice);
                if (dd.BuySell == 'S')
                    sb.append(TextRegistry.getText(lang, TextKey.TAKEPROFIT)).append(">=").append(stopPrice);
            }

            double value = dd.UpLevel;
            // Value 6 adds a trailing bracket with DownPrice, the STEP word with UpPrice, and a
            // base distance between DownLevel and StopLevel. The sign of that distance and its
            // marker ("_" or "+") follow the side.
            if (value == 6.0) {
                String p1 = getPriceText(api, dd.UpPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p2 = getPriceText(api, dd.DownPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                if (dd.BuySell == 'B') {
                    String base = getPriceText(api, dd.DownLevel - dd.StopLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                    sb.append("(").append(TextRegistry.getText(lang, TextKey.TRAILSTOP)).append("<=").append(p2).append(" ").append(TextRegistry.getText(lang, TextKey.STEP)).append(p1).append(",_").append(base).append(")");
                }
                if (dd.BuySell == 'S') {
                    String base = getPriceText(api, dd.StopLevel - dd.DownLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                    sb.append("(").append(TextRegistry.getText(lang, TextKey.TRAILSTOP)).append(">=").append(p2).append(" ").append(TextRegistry.getText(lang, TextKey.STEP)).append(p1).append(",+").append(base).append(")");
                }
            } else if (value == 4.0) {
                String p1 = getPriceText(api, dd.DownLevel, dd.DecInPrice, dd.OrderType, dd.ProdCode);
                String p2 = getPriceText(api, dd.DownPrice, dd.DecInPrice, dd.OrderType, dd.ProdCode);

                if (dd.BuySell == 'B')
                    sb.append("OCO >=").append(p1).append("+").append(p2);
                if (dd.BuySell == 'S')
                    sb.append("OCO <=").append(p1).append("-").append(p2);
            } else if (value == 3.0) {
                sb.append(TextRegistry.getText(lang, TextKey.MARKET));
            }

            // As with CondType 8, a nonzero SchedTime appends its time with the "%R" pattern.
            if (dd.SchedTime != 0) {
                sb.append(CommonUtilsWrapper.getTimestampStr(dd.SchedTime, "%R"));
            }
        }

        // Sections are appended without separators between them, so the caller gets them as one
        // run of text.
        return sb.toString();
    }
}
