package lordano.core.Ellipsometry;

/**
 * <b>ParamMaterialFactory</b> is a factory class creating parameterized materials
 */

public class ParamMaterialFactory 
{
    // This is the separate classes list that will be used in the factory
    // these separate classes are for the different kind (type) of material
    // of each type are variations for what to display in dispersion panel
    // they all have either a image, or a calculated parameters... or both
    static private ParamMaterialFactory instance = null;

    // Material Model Index
    public static final int CAUCHY    =  0;
    /**
     * Model indexes are spaced by 5, and getMaterial maps each one to its class.
     */
    public static final int CAUCHYK   =  5;
    public static final int SELLMEIER =  10;
    public static final int EMA2      =  15;
    public static final int EMA3      =  20;
    public static final int TL        =  25;
    public static final int HO        =  30;
    public static String [] HO_Labels = { "c-Si", "TiN", "Si48Ge"};
    // HO Model General Oscillator Index
    public static final int SI =  300;
    public static final int TIN = 301;
    public static final int SI48GE = 302;

   public static final int DL        =  35;



    private ParamMaterialFactory()
    {
    }

    static public ParamMaterialFactory instance()
    {
        // The unsynchronized first check can see a partly built instance because the field is not
        // volatile.
        if( instance == null )
        {
            synchronized (ParamMaterialFactory.class)
            {
                if( instance == null )
                    instance = new ParamMaterialFactory();
            }
        }

        return instance;
    }

    public ParamMaterialBase getMaterial( int idx, int subidx)
    {
        ParamMaterialBase retmat = null;

        // An unknown idx returns null.
        switch (idx)
        {
          // Generalized simple cauchy material
          case CAUCHY:
             retmat = new Cauchy();
             break;
          case CAUCHYK:
             retmat = new CauchyK();
             break;
          case SELLMEIER:
             retmat = new Sellmeier();
             break;
          case EMA2:
             retmat = new Brugg2();
             break;
          case EMA3:
             retmat = new Brugg3();
             break;
          case TL:
             retmat = new TaucLorentz();
             break;
          case DL:
             retmat = new DrudeLorentz();
             break;
          case HO:  //can be one of several materials specified by HOscillator constants.
             // start with default HO
             switch ( subidx)
             {
         case SI: // c-Si
            retmat = new HOscillator();
            break;
         case TIN: //  tin
            retmat = new HOscillator(3, HOscillator.A_tin, HOscillator.E_tin, HOscillator.G_tin, HOscillator.Phase_tin);
            break;
         case SI48GE:// Si48Ge
            retmat = new HOscillator(3, HOscillator.A_si48ge, HOscillator.E_si48ge, HOscillator.G_si48ge, HOscillator.Phase_si48ge);
            break;
         // Any unknown HO sub-index falls back to the c-Si oscillator.
         default: // c-Si
            retmat = new HOscillator();
             }
             break;
        }
        return retmat;
    }
}
