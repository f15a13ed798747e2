 /**
  * Holds one read-only flag, which the private constructor sets to true.
  */
 final class FeatureFlag
{

    private FeatureFlag()
    {
        enabled = true;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    private boolean enabled;
}
