package lordano.plugin;

/**
 * Interface for a template generator
 */
public interface TemplateGenerator {
    // process the file
    public String processTemplateGeneration();

    // write the file
    public boolean writeFile( String fileName);


}
