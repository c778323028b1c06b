package online.renvaza.twa.widget

/** ویجت «دارایی تکی». */
class SingleWidget : BaseChandWidget() { override val view = ChandView.SINGLE }
