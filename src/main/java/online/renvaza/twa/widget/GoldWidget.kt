package online.renvaza.twa.widget

/** ویجت «طلا و سکه». */
class GoldWidget : BaseChandWidget() { override val view = ChandView.GOLD }
