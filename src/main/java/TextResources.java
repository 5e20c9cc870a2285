/**
 * Static fields holding the application's Persian UI strings.
 */
public final class TextResources {

    public final static String text01;//"نشان جدید"
    public final static String text02;//"ویرایش نشان"
    public final static String text03;//"نشانها"
    public final static String text04;//"نام"
    public final static String text05;//"نام نشان نباید خالی باشد"
    public final static String text06;//"بازگشت"
    public final static String text07;//"خروج"
    public final static String text08;//"انتخاب"
    public final static String text09;//"افزودن"
    public final static String text10;//"تغییر نام"
    public final static String text11;//"حذف"
    public final static String text12;//"جستجو"
    public final static String text13;//"راهنما"
    public final static String text14;//"ابتدا"
    public final static String text15;//"انتها"
    public final static String text16;//"خطا"
    public final static String text17;//"صفحه اصلی"
    public final static String text18;//"تنظیمات"
    public final static String text19;//"ذخیره سازی"
    public final static String text20;//"فونت"
    public final static String text21;//"نشان موقعیت"
    public final static String text22;//="افقی";
    public final static String text23;//="عمودی";
    public final static String text24;//="عبارت پیدا نشد";
    public final static String text25;//="زمان";
    public final static String text26;//="جستجو در متن";
    public final static String text27;//="متن جستجو";
    public final static String text28;//="در حال جستجو";
    public final static String text29;//="پخش";
    public final static String text30;//="رفتن به:";
    public final static String text31;//="فراز";
    public final static String text32;//="بخش";
    public final static String text33;//="شماره بخش اشتباه است";
    public final static String text34;//="شماره فراز اشتباه است";
    public final static String text35;//="فاصله خطوط";
    public final static String text36;//="قالب";
    public final static String text37;//="دفعات تکرار";
    public final static String text38;//="انصراف";
    public final static String text39;//="ابتدا";
    public final static String text40;//="ادامه";

    // Decodes text written as backslash-u escapes, each followed by four hex digits.
    private static String decodeHex(String in) {
        String res = "";
        byte[] data = in.getBytes();
        for (int i = 2; i < data.length; i += 6) {
            byte[] h = new byte[4];
            h[0] = data[i];
            h[1] = data[i + 1];
            h[2] = data[i + 2];
            h[3] = data[i + 3];

            res = res + (char) Short.parseShort(new String(h), 16);
        }
        return res;
    }

    public static char toChar(byte b) {
        return (char) (b & 0xFF);
    }

    static {
        text01 = decodeHex("\\u0646\\u0634\\u0627\\u0646\\u0020\\u062c\\u062f\\u06cc\\u062f");//"نشان جدید"
        text02 = decodeHex("\\u0648\\u06cc\\u0631\\u0627\\u06cc\\u0634\\u0020\\u0646\\u0634\\u0627\\u0646");//"ویرایش نشان"
        text03 = decodeHex("\\u0646\\u0634\\u0627\\u0646\\u0647\\u0627");//"نشانها"
        text04 = decodeHex("\\u0646\\u0627\\u0645");//"نام"
        text05 = decodeHex("\\u0646\\u0627\\u0645\\u0020\\u0646\\u0634\\u0627\\u0646\\u0020\\u0646\\u0628\\u0627\\u06cc\\u062f\\u0020\\u062e\\u0627\\u0644\\u06cc\\u0020\\u0628\\u0627\\u0634\\u062f");//"نام نشان نباید خالی باشد"
        text06 = decodeHex("\\u0628\\u0627\\u0632\\u06af\\u0634\\u062a");//"بازگشت"
        text07 = decodeHex("\\u062e\\u0631\\u0648\\u062c");//"خروج"
        text08 = decodeHex("\\u0627\\u0646\\u062a\\u062e\\u0627\\u0628");//"انتخاب"
        text09 = decodeHex("\\u0627\\u0641\\u0632\\u0648\\u062f\\u0646");//"افزودن"
        text10 = decodeHex("\\u062a\\u063a\\u06cc\\u06cc\\u0631\\u0020\\u0646\\u0627\\u0645");//"تغییر نام"
        text11 = decodeHex("\\u062d\\u0630\\u0641");//"حذف"
        text12 = decodeHex("\\u062c\\u0633\\u062a\\u062c\\u0648");//"جستجو"
        text13 = decodeHex("\\u0631\\u0627\\u0647\\u0646\\u0645\\u0627");//"راهنما"
        text14 = decodeHex("\\u0627\\u0628\\u062a\\u062f\\u0627");//"ابتدا"
        text15 = decodeHex("\\u0627\\u0646\\u062a\\u0647\\u0627");//"انتها"
        text16 = decodeHex("\\u062e\\u0637\\u0627");//"خطا"
        text17 = decodeHex("\\u0635\\u0641\\u062d\\u0647\\u0020\\u0627\\u0635\\u0644\\u06cc");//"صفحه اصلی"
        text18 = decodeHex("\\u062a\\u0646\\u0638\\u06cc\\u0645\\u0627\\u062a");//"تنظیمات"
        text19 = decodeHex("\\u0630\\u062e\\u06cc\\u0631\\u0647\\u0020\\u0633\\u0627\\u0632\\u06cc");//"ذخیره سازی"
        text20 = decodeHex("\\u0641\\u0648\\u0646\\u062a");//"فونت"
        text21 = decodeHex("\\u0646\\u0634\\u0627\\u0646\\u0020\\u0645\\u0648\\u0642\\u0639\\u06cc\\u062a");//"نشان موقعیت"
        decodeHex("\\u0647\\u0645\\u067e\\u0648\\u0634\\u0627\\u0646\\u06cc"); // = "همپوشانی";
        text22 = decodeHex("\\u0627\\u0641\\u0642\\u06cc");//"افقی";
        text23 = decodeHex("\\u0639\\u0645\\u0648\\u062f\\u06cc");//"عمودی";
        text24 = decodeHex("\\u0639\\u0628\\u0627\\u0631\\u062a\\u0020\\u067e\\u06cc\\u062f\\u0627\\u0020\\u0646\\u0634\\u062f");//"عبارت پیدا نشد";
        decodeHex("\\u0646\\u0645\\u0627\\u06cc\\u0634"); // = "نمایش";
        text25 = decodeHex("\\u0632\\u0645\\u0627\\u0646");//"زمان";
        decodeHex("\\u067e\\u0633\\u0020\\u0632\\u0645\\u06cc\\u0646\\u0647"); // = "پس زمینه";
        decodeHex("\\u0633\\u0641\\u06cc\\u062f"); // = "سفید";
        decodeHex("\\u0633\\u06cc\\u0627\\u0647"); // = "سیاه";
        text26 = decodeHex("\\u062c\\u0633\\u062a\\u062c\\u0648\\u0020\\u062f\\u0631\\u0020\\u0645\\u062a\\u0646");//"جستجو در متن";
        text27 = decodeHex("\\u0645\\u062a\\u0646\\u0020\\u062c\\u0633\\u062a\\u062c\\u0648");//"متن جستجو";
        text28 = decodeHex("\\u062f\\u0631\\u0020\\u062d\\u0627\\u0644\\u0020\\u062c\\u0633\\u062a\\u062c\\u0648");//"در حال جستجو";
        text29 = decodeHex("\\u067e\\u062e\\u0634");//"پخش";
        text30 = decodeHex("\\u0631\\u0641\\u062a\\u0646\\u0020\\u0628\\u0647\\u003a"); // = "رفتن به:";
        text31 = decodeHex("\\u0641\\u0631\\u0627\\u0632"); // = "فراز";
        text32 = decodeHex("\\u0628\\u062e\\u0634"); // = "بخش";
        text33 = decodeHex("\\u0634\\u0645\\u0627\\u0631\\u0647\\u0020\\u0628\\u062e\\u0634\\u0020\\u0627\\u0634\\u062a\\u0628\\u0627\\u0647\\u0020\\u0627\\u0633\\u062a"); // = "شماره بخش اشتباه است";
        text34 = decodeHex("\\u0634\\u0645\\u0627\\u0631\\u0647\\u0020\\u0641\\u0631\\u0627\\u0632\\u0020\\u0627\\u0634\\u062a\\u0628\\u0627\\u0647\\u0020\\u0627\\u0633\\u062a"); // = "شماره فراز اشتباه است";
        text35 = decodeHex("\\u0641\\u0627\\u0635\\u0644\\u0647\\u0020\\u062e\\u0637\\u0648\\u0637"); // = "فاصله خطوط";
        text36 = decodeHex("\\u0642\\u0627\\u0644\\u0628"); // = "قالب";
        text37 = decodeHex("\\u062f\\u0641\\u0639\\u0627\\u062a\\u0020\\u062a\\u06a9\\u0631\\u0627\\u0631"); // = "دفعات تکرار";
        text38 = decodeHex("\\u0627\\u0646\\u0635\\u0631\\u0627\\u0641"); // = "انصراف";
        text39 = decodeHex("\\u0627\\u0628\\u062a\\u062f\\u0627"); // = "ابتدا";
        text40 = decodeHex("\\u0627\\u062f\\u0627\\u0645\\u0647"); // = "ادامه";
        // Control-key help text; built but not stored.
        new StringBuffer()
                .append(decodeHex("\\u06a9\\u0644\\u06cc\\u062f\\u0647\\u0627\\u06cc\\u0020\\u06a9\\u0646\\u062a\\u0631\\u0644\\u06cc\\u003a\\u000a"))
                .append(decodeHex("\\u0686\\u067e\\u0020\\u0648\\u0020\\u0628\\u0627\\u0644\\u0627\\u003a\\u0020\\u0631\\u0641\\u062a\\u0646\\u0020\\u0628\\u0647\\u0020\\u0635\\u0641\\u062d\\u0647\\u0020\\u0642\\u0628\\u0644\\u000a"))
                .append(decodeHex("\\u0631\\u0627\\u0633\\u062a\\u0020\\u0648\\u0020\\u067e\\u0627\\u06cc\\u06cc\\u0646\\u003a\\u0020\\u0631\\u0641\\u062a\\u0646\\u0020\\u0628\\u0647\\u0020\\u0635\\u0641\\u062d\\u0647\\u0020\\u0628\\u0639\\u062f\\u000a"))
                .append(decodeHex("\\u0633\\u062a\\u0627\\u0631\\u0647\\u003a\\u0020\\u06cc\\u0627\\u0641\\u062a\\u0646\\u0020\\u0639\\u0628\\u0627\\u0631\\u062a\\u0020\\u0628\\u0639\\u062f\\u06cc\\u000a"))
                .append(decodeHex("\\u0645\\u0631\\u0628\\u0639\\u003a\\u0020\\u0635\\u0641\\u062d\\u0647\\u0020\\u0627\\u0635\\u0644\\u06cc\\u000a"))
                .append(decodeHex("\\u0635\\u0641\\u0631\\u003a\\u0020\\u0644\\u06cc\\u0633\\u062a\\u0020\\u0646\\u0634\\u0627\\u0646\\u0647\\u0627\\u000a"))
                .append(decodeHex("\\u06cc\\u06a9\\u0020\\u062a\\u0627\\u0020\\u0646\\u0647\\u003a\\u0020\\u0631\\u0641\\u062a\\u0646\\u0020\\u0628\\u0647\\u0020\\u0635\\u0641\\u062d\\u0647\\u0020\\u0628\\u0639\\u062f\\u000a"));

    }

}
