package online.renvaza.twa.widget

/** ویجت «پورتفولیو»: سبدِ دارایی‌های کاربر. */
class PortfolioWidget : BaseChandWidget() { override val view = ChandView.PORTFOLIO }
