package online.renvaza.twa.widget

/** ویجت «بازار». */
class MarketWidget : BaseChandWidget() { override val view = ChandView.MARKET }
