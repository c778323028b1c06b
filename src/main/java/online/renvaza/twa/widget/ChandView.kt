package online.renvaza.twa.widget

/** نماهای ویجت: api نام نما در سرور است و requiresToken نیاز به توکن را نشان می‌دهد. */
enum class ChandView(val api: String, val requiresToken: Boolean) {
    SINGLE("single", false),
    MARKET("market", false),
    CUSTOM("custom", true),
    GOLD("gold", true),
    PORTFOLIO("portfolio", true);

    /**
     * Returns null for a null or unknown api name.
     */
    companion object { fun of(api: String?) = values().firstOrNull { it.api == api } }
}
