package online.renvaza.twa.widget

/** ویجت «سفارشی»: نمایش لیست دلخواه دارایی‌ها با نشست (token) و مجموعه (assets). */
class CustomWidget : BaseChandWidget() { override val view = ChandView.CUSTOM }
