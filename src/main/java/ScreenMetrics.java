/**
 * Gathers the game's layout and sizing values as static final fields of an interface, so
 * implementers such as AppConfig use them unqualified. Most fields take their value from a small
 * static init method returning a literal; a few are derived from screenWidth and screenHeight,
 * which copy the design size. Fields initialize in declaration order when the interface is
 * initialized, so a field that reads another must come after it.
 */
public interface ScreenMetrics 
{
	/**
	 * Because its value comes from a method call, slotCount, like the other init-backed fields, is
	 * not a compile-time constant and is read at run time.
	 */
	public static final int slotCount = initSlotCount();
	
  // Configuração de slots
  	static int initSlotCount() 
	{
    return 15;
  }
	
  public static final int listLimit = initListLimit();
	
  // Limites de lista
  	static int initListLimit() 
	{
    return 66;
  }
	
  public static final int cursorSize = initCursorSize();
	
  // Tamanho de cursor
  	static int initCursorSize() 
	{
    return 11;
  }
	
  /**
   * baseWidth and baseHeight hold the same 800 by 480 as the design size, but no field here
   * derives from them, so changing them moves nothing else.
   */
  public static final int baseWidth = initBaseWidth();
	
  // Dimensões da tela
  	static int initBaseWidth() 
	{
    return 800;
  }
	
  public static final int baseHeight = initBaseHeight();
	
  	static int initBaseHeight() 
	{
    return 480;
  }
	
  public static final int designWidth = initDesignWidth();
	
  	static int initDesignWidth() 
	{
    return 800;
  }
	
  public static final int designHeight = initDesignHeight();
	
  	static int initDesignHeight() 
	{
    return 480;
  }
	
  /**
   * The screen size is taken from the design size, so the half sizes, heightOffset, centerX and
   * the quarter widths all follow initDesignWidth and initDesignHeight.
   */
  public static final int screenWidth = designWidth;
	
  public static final int screenHeight = designHeight;
	
  /**
   * A right shift by one halves the value: 800 >> 1 = 400 and 480 >> 1 = 240.
   */
  public static final int halfScreenWidth = screenWidth >> 1;
	
  public static final int halfScreenHeight = screenHeight >> 1;
	
  /**
   * With the 480 design height this is 480 - 127 = 353.
   */
  public static final int heightOffset = screenHeight - 127;
	
  // Layout principal
  	public static final int panelY = initPanelY();
	
  	static int initPanelY() 
	{
    return 417;
  }
	
  	public static final int panelX = initPanelX();
	
  	static int initPanelX() 
	{
    return 310;
  }
	
  	public static final int rowHeight = initRowHeight();
	
  	static int initRowHeight() 
	{
    return 135;
  }
	
  	public static final int labelWidth = initLabelWidth();
	
  	static int initLabelWidth() 
	{
    return 300;
  }
	
  	public static final int topMargin = initTopMargin();
	
  	static int initTopMargin() 
	{
    return 780;
  }
	
  	public static final int bottomMargin = initBottomMargin();
	
  	static int initBottomMargin() 
	{
    return 780;
  }
	
  	public static final int footerY = initFooterY();
	
  	static int initFooterY() 
	{
    return 780;
  }
	
  	public static final int menuY = initMenuY();
	
  	static int initMenuY() 
	{
    return 410;
  }
	
  /**
   * Same value as halfScreenWidth, 800 / 2 = 400, reached by division rather than a shift.
   */
  public static final int centerX = screenWidth / 2;
	
  // Conteúdo e elementos visuais
  	public static final int contentWidth = initContentWidth();
	
  	static int initContentWidth() 
	{
    return 760;
  }
	
  	public static final int contentHeight = initContentHeight();
	
  	static int initContentHeight() 
	{
    return 400;
  }
	
  	/**
  	 * gridLeft and gridTop repeat 800 and 480 as literals, so they do not follow a change to the
  	 * design size.
  	 */
  	public static final int gridLeft = initGridLeft();
	
  	static int initGridLeft() 
	{
    return 800;
  }
	
  	public static final int gridTop = initGridTop();
	
  	static int initGridTop() 
	{
    return 480;
  }
	
  	public static final int iconSize = initIconSize();
	
  	static int initIconSize() 
	{
    return 64;
  }
	
  	public static final int dialogY = initDialogY();
	
  // Elementos de diálogo e progresso
  	static int initDialogY() 
	{
    return 240;
  }
	
  	public static final int dialogHeight = initDialogHeight();
	
  	static int initDialogHeight() 
	{
    return 66;
  }
	
  	public static final int fireButtonX = initFireButtonX();
	
  	static int initFireButtonX() 
	{
    return 530;
  }
	
  	public static final int fireButtonY = initFireButtonY();
	
  	static int initFireButtonY() 
	{
    return 340;
  }
	
  	public static final int actionButtonX = initActionButtonX();
	
  	static int initActionButtonX() 
	{
    return 660;
  }
	
  	public static final int actionButtonY = initActionButtonY();
	
  	static int initActionButtonY() 
	{
    return 210;
  }
	
  	public static final int softKeyX = initSoftKeyX();
	
  	static int initSoftKeyX() 
	{
    return 720;
  }
	
  	public static final int zeroButtonX = initZeroButtonX();
	
  // HUD (interface do usuário)
  	static int initZeroButtonX() 
	{
    return 660;
  }
	
  	public static final int zeroButtonY = initZeroButtonY();
	
  	static int initZeroButtonY() 
	{
    return 340;
  }
	
  	public static final int listRowX = initListRowX();
	
  	static int initListRowX() 
	{
    return 200;
  }
	
  	public static final int arrowButtonX = initArrowButtonX();
	
  	static int initArrowButtonX() 
	{
    return 350;
  }
	
  	public static final int bannerY = initBannerY();
	
  // Elementos de anúncio/banner
  	static int initBannerY() 
	{
    return 730;
  }
	
  	public static final int bannerWidth = initBannerWidth();
	
  	static int initBannerWidth() 
	{
    // Written as a sum, giving 728.
    return 500 + 228;
  }
	
  	public static final int lineWidth = initLineWidth();
	
  	static int initLineWidth() 
	{
    return 407;
  }
	
  	public static final int lineHeight = initLineHeight();
	
  	static int initLineHeight() 
	{
    // Reads lineWidth, which is declared and set earlier, so this yields 407; declared before
    // lineWidth it would read the default 0.
    return lineWidth;
  }
	
  	public static final int lineY = initLineY();
	
  	static int initLineY() 
	{
    return 728;
  }
	
  	public static final int barWidth = initBarWidth();
	
  // Elementos de linha e barra
  	static int initBarWidth() 
	{
    return 407;
  }
	
  	public static final int itemWidth = initItemWidth();
	
  	static int initItemWidth() 
	{
    return 265;
  }
	
  	public static final int itemY = initItemY();
	
  // Elementos de item/página
  	static int initItemY() 
	{
    return 350;
  }
	
  	public static final int pageY = initPageY();
	
  	static int initPageY() 
	{
    return 520;
  }
	
  	public static final int pageHeight = initPageHeight();
	
  	static int initPageHeight() 
	{
    return 350;
  }
	
  	public static final int pageSpacing = initPageSpacing();
	
  	static int initPageSpacing() 
	{
    return 550;
  }
	
  	public static final int pageWidth = initPageWidth();
	
  	static int initPageWidth() 
	{
    return 400;
  }
	
  	public static final int pageX = initPageX();
	
  	static int initPageX() 
	{
    return 449;
  }
	
  	/**
  	 * Multiplying before dividing keeps integer precision: 800 * 3 / 4 = 600, while quarterWidth
  	 * is 800 / 4 = 200.
  	 */
  	public static final int threeQuarterWidth = screenWidth * 3 / 4;
	
  	public static final int quarterWidth = screenWidth / 4;
	
  	/**
  	 * Ten Y values, indexed 0 to 9; unlike most fields here it is a plain array literal, not set
  	 * by an init method.
  	 */
  	public static final int[] firstRowY = { 155, 140, 140, 155, 125, 95, 167, 170, 164, 175 };
}
