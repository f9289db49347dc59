package lordano.core.Ellipsometry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Category;

import lordano.core.Store.DbManager;
import lordano.utils.Handler;
import lordano.utils.LordaNoException;

/**
 * Collection of helpful functions for the EDIT functionality
 * that helps materials and layers to link one to another
 */
public class LinkHelper
{
    /*
		* Logger
		*/
    private static Category log = Category.getInstance(LinkHelper.class.getName());


    /**
     * Private constructor
     */
    private LinkHelper()
    {
    }


    /**
     * Returns a list of all material names in the input filmStack
     *
     * @param filmStack - filmstack which materials names we want to get
     * @return A list of all material names in the filmstack
     */
    public static List getAllMaterialNames(FilmStack filmStack)
    {
        // Names are built in the same order getAllMaterials uses: substrate, its constituents,
        // each layer's material with its constituents, then ambient with its constituents.
        // getLinkedMaterialsNames relies on this to pair a name with a material by index.
        int layers = filmStack.getNumLayers();
        // The capacity of layers + 2 covers substrate, layers and ambient. EMA constituents make
        // the list grow beyond that.
        List names = new ArrayList(layers + 2);
        Material material;
        int i;

        material = filmStack.getSubstrate();
        // Example: a substrate material named "Si" gives "Substrate_Si". Its constituents get the
        // "Substrate_C_" prefix.
        names.add("Substrate_" + material.getName());

        if (material instanceof EMABase)
        {

            List constituents = ((EMABase) material).getMaterials();

            for (i = 0; i < constituents.size(); i++)
            {
                names.add("Substrate_C_" + ((Material) constituents.get(i)).getName());
            }
        }

        if (layers != 0)
        {
            for (i = 0; i < layers; i++)
            {
                material = filmStack.getLayer(i).getMaterial();
                // Layer labels are 1-based. The layer at index 0 with material "SiO2" gives
                // "1_SiO2", and its constituents give "1_C_<name>".
                names.add(String.valueOf(i + 1) + "_" + material.getName());

                if (material instanceof EMABase)
                {

                    List constituents = ((EMABase) material).getMaterials();

                    for (int j = 0; j < constituents.size(); j++)
                    {
                        names.add(String.valueOf(i + 1) + "_C_" + ((Material) constituents.get(j)).getName());
                    }
                }
            }
        }

        material = filmStack.getAmbient();
        names.add("Ambient_" + material.getName());

        if (material instanceof EMABase)
        {
            List constituents = ((EMABase) material).getMaterials();

            for (i = 0; i < constituents.size(); i++)
            {
                names.add("Ambient_C_" + ((Material) constituents.get(i)).getName());
            }
        }


        return names;
    }


    /**
     * Returns a list of all materials in the imput filmStack
     *
     * @param filmStack - filmSStack which materials we want to get
     * @return A list including all materials in the input filmStack
     */
    public static List getAllMaterials(FilmStack filmStack)
    {
        // Keep this order in step with getAllMaterialNames. Callers index both lists with the same
        // position, and the material-link restore code assumes a stack with the same shape yields
        // the same index for the same slot.
        int layers = filmStack.getNumLayers();
        List names = new ArrayList(layers + 2);
        Material material;
        int i;

        material = filmStack.getSubstrate();
        names.add(material);


        if (material instanceof EMABase)
        {
            // Constituents follow their EMA parent directly, so one EMA adds 1 + number of
            // constituents entries.
            names.addAll(((EMABase) material).getMaterials());
        }

        if (layers != 0)
        {
            for (i = 0; i < layers; i++)
            {
                material = filmStack.getLayer(i).getMaterial();
                names.add(material);

                if (material instanceof EMABase)
                {

                    names.addAll(((EMABase) material).getMaterials());
                }
            }
        }

        material = filmStack.getAmbient();
        names.add(material);

        if (material instanceof EMABase)
        {
            names.addAll(((EMABase) material).getMaterials());
        }

        return names;
    }


    /**
     * Returns the index location of the material in the material list.
     * If the material is not found, -1 is returned
     *
     * @param allMaterials - list of material in which we okoing ffor the input material
     * @param material     - material which we are searching
     * @return Index of the material in the material input list, if any.
     * elso -1 is returned
     */
    public static int getMaterialIndex(List allMaterials, Material material)
    {
        Material m;
        int ready = -1;
        int size = allMaterials.size();

        for (int i = 0; i < size; i++)
        {
            m = (Material) allMaterials.get(i);

            // Identity comparison, not equals. It finds the exact instance, so a consistent but
            // distinct material is not found.
            if (m == material)
            {
                ready = i;

                break;
            }
        }

        return ready;
    }


    /**
     * returns the index of all master materials that exists in the list and
     * that are linked.
     * If there are no linked Master materials in the list, a null value is
     * returned
     *
     * @param allMaterials - list of materials that we want to get the indexes
     *                     from
     * @return Array of integers that correspond to all indexes of all linked
     * master materials if any. elso null
     */
    public static int[] getMasterLinkMaterialsIndex(List allMaterials)
    {
        Material mat;
        int size = allMaterials.size();
        int[] toReturn = null;

        for (int i = 0; i < size; i++)
        {
            mat = (Material) allMaterials.get(i);

            if (mat.isMaster() && mat.isLinked())
            {
                // ArrayUtils.add with a null array starts a new one-element array. The result
                // stays null when nothing matches, so callers must check for null rather than an
                // empty array.
                toReturn = ArrayUtils.add(toReturn, i);
            }
        }

        return toReturn;
    }


    /**
     * Determines if any material in the input list is linked
     *
     * @param allMaterials - list of materials on which we are looking for
     *                     any linked material
     * @return TRUE if there is, at least, one linked material in the input
     * list. elso FALSE
     */
    public static boolean hasLinkedMaterials(List allMaterials)
    {
        boolean has = false;

        for (Iterator i = allMaterials.iterator(); i.hasNext(); )
        {
            if (((Material) i.next()).isLinked())
            {
                has = true;

                break;
            }
        }

        return has;
    }


    /**
     * returns the index of all materials that are not linked. The index corresponds to the
     * location in the input material list of such materials
     *
     * @param allMaterials - allMaterials - list of material in which we are looking for any
     *                     unlinked material
     * @return an array of indexes of unlinked materials in the input list. if
     * there are no unlinked materials, null is returned
     */
    public static int[] getUnlinkedMaterialsIndex(List allMaterials)
    {
        int[] toReturn = null;
        int size = allMaterials.size();

        for (int i = 0; i < size; i++)
        {
            if (!((Material) allMaterials.get(i)).isLinked())
            {
                toReturn = ArrayUtils.add(toReturn, i);
            }
        }

        return toReturn;
    }


    /**
     * Returns the indexes of all unlinked layers in the input input filmStack
     *
     * @param filmStack - filmStack which we are going to look for unlinked layers
     * @return An int array of all indexes that correspond to the indexes of all
     * unlinked layers. if all layers are linked, null is returned.
     */
    public static int[] getUnlinkedLayersIndex(FilmStack filmStack)
    {
        int[] toReturn = null;
        int size;

        // With zero layers the loop is skipped and null is returned.
        if ((size = filmStack.getNumLayers()) > 0)
        {
            for (int i = 0; i < size; i++)
            {
                if (!filmStack.getLayer(i).isLinked())
                {
                    toReturn = ArrayUtils.add(toReturn, i);
                }
            }
        }

        return toReturn;
    }


    /**
     * Will link all possible material in the input allMaterials list with the input
     * Master material. If the input material is not set as Masterlink material, it will
     * search for any matched material that is set as MasterLink. If there's no match, it
     * will set the input material as masterLink and perform linking function with every ther
     * matched material in the input filmStack
     * <p/>
     * Return false if anything is wrong. Elso true
     *
     * @param allMaterials  - list of materials, which we are ging to search for possible match
     *                      with the input material
     * @param inputMaterial - input material which we are going to use to look for any matched
     *                      material in the input filmStack. If the inputMaterial, is not set as
     *                      MasterLInk, search for any other matched material in the input filmStack
     *                      that is set as MAsterLink and use this as input material. If no matched
     *                      material is found, the original material is set as MasterLink
     * @return TRUE if linking had been done or nothing was done.
     * FALSE if somee problem was found during the linking process
     */
    public static boolean linkAllMatchedMaterials(List allMaterials, Material inputMaterial)
    {
        boolean ready = true;
        boolean done = false;
        boolean promoted = false;
        Material mat;
        int size;

        // When the input is already master, it is used as the link target directly. Its linked
        // flag is not checked here.
        if (!inputMaterial.isMaster())
        {

            //Try to find another master linked material in the
            //filmstack to link with, in case this one is not already linked
            mat = findMasterLinkMaterialMatch(allMaterials, inputMaterial);

            //If it also does not exist, set this one as the masterlink
            //All other material will link with it when it's their turn
            if (mat == null)
            {
                inputMaterial.setLinked(true);
                inputMaterial.setMaster(true);
                promoted = true;
            }
            else
            {

                //There's already another matched material that has
                // been linked

                /*If there's more than one material matched with the
                * input in the material list, link them too along with the
                * original one
                * LInk has no effect if the materials are already linked but
                * can create a problem if not previously linked, therefore
                * it's necessary to check beforehand
                */
                inputMaterial = mat;
            }
        }

        // The size is read after the master choice. The list itself is not changed by this method,
        // only the flags of its elements.
        size = allMaterials.size();

        //even though it should not happen, master material can
        //be null, in that case we got a problem, gtfo
        if (inputMaterial == null)
        {
            // The null test is still checked here, even though neither branch above sets the
            // master to null.
            return false;
        }

        try
        {
            for (int i = 0; i < size; i++)
            {
                mat = (Material) allMaterials.get(i);
                // A material that is already linked, or is a master, is left alone, so calling
                // this twice does not relink anything. The master itself is skipped by the
                // isMaster test.
                if (!mat.isMaster() && !mat.isLinked() && mat.isConsistent(inputMaterial))
                {
                    mat.linkMaterials(inputMaterial);
                    done = true;
                }
            }
        }
        catch (LordaNoException e)
        {
            log.error("Problem linking", e);

            String msg[] = new String[3];
            msg[0] = e.getId();
            msg[1] = e.getInfo();
            msg[2] = e.getMsg();

            Handler.instance().popMessage(msg, "Problem linking materials", "warning");
            ready = false;
        }

        //Nothing was linked to the newly set master material, so reset
        //its link flags
        if (ready && !done && promoted && inputMaterial != null)
        {
            inputMaterial.setLinked(false);
            inputMaterial.setMaster(false);
        }

        return ready;
    }


    /**
     * Will link all possible layer in the input filmStack with the input
     * Master layer. If the input layer is not set as Masterlink layer, it will
     * search for any matched layer that is set as MasterLink. If there's no match, it
     * will set the input layer as masterLink and perform linking function with every other
     * matched layer in the input filmStack
     *
     * @param filmStack  - filmStack which we are going to look for layers that
     *                   match the input master layer
     * @param masterLink - master link layer
     * @return TRUE if linking had been done or nothing was done.
     * FALSE if somee problem was found during the linking process
     */
    public static boolean linkAllLayers(FilmStack filmStack, Layer masterLink)
    {
        boolean ready = true;
        boolean linked = false;
        boolean promoted = false;
        Layer layer;
        int size = filmStack.getNumLayers();
        int i;

        // Unlike materials, promoting a layer to master also marks its material as linked master.
        // The reset below undoes both.
        if (!masterLink.isMaster())
        {

            //Try to find another master linked layer in the
            //filmstack to link with, in case this one is not already linked
            layer = findMasterLinkLayerMatch(filmStack, masterLink);

            //If it also does not exist, set this one as the masterlink
            //All other layers will link with it when it's their turn
            if (layer == null)
            {
                masterLink.setLinked(true);
                masterLink.setMaster(true);
                masterLink.getMaterial().setLinked(true);
                masterLink.getMaterial().setMaster(true);
                promoted = true;
            }
            else
            {

                //There's already another matched layer filmstack
                // been linked

                //If there's more than one layer matches with the
                //MasterLink layer in the filmstack, link all those along
                //with the already linked master material
                //LInk has no effect if the materials are already linked but
                //can create a problem if not previously linked, therefore
                //it's necessary to check beforehand
                masterLink = layer;
            }
        }

        //SOmething is no rignt, gtfo
        if (masterLink == null)
        {
            return false;
        }

        try
        {
            if (size != 0)
            {
                for (i = 0; i < size; i++)
                {
                    layer = filmStack.getLayer(i);

                    // Already linked layers, including the master, are skipped. Consistency
                    // decides which layers join this master.
                    if (!layer.isLinked())
                    {
                        if (!layer.isMaster() && layer.isConsistent(masterLink))
                        {
                            layer.linkLayers(masterLink);
                            linked = true;
                        }
                    }
                }
            }
        }
        catch (LordaNoException e)
        {
            // Layers linked before the failure stay linked and the master flags are kept.
            log.error("Problem linking layers");
            ready = false;

            String msg[] = new String[3];
            msg[0] = e.getId();
            msg[1] = e.getInfo();
            msg[2] = e.getMsg();

            Handler.instance().popMessage(msg, "Problem linking Layers", "warning");
        }

        //Nothing was linked to the newly set master layer, so reset
        //the link flags of the layer and its material
        if (ready && !linked && promoted && masterLink != null)
        {
            masterLink.setLinked(false);
            masterLink.setMaster(false);
            masterLink.getMaterial().setLinked(false);
            masterLink.getMaterial().setMaster(false);
        }

        return ready;
    }


    /**
     * Unlink all layer that are consistent with inputMasterLink layer
     *
     * @param filmStack       - filmStack where we are going to look for unlinkable layers
     * @param inputMasterLink - master link layer
     * @return false is something went wrong with the unlinking layer process
     */
    public static boolean unlinkMatchLayers(FilmStack filmStack, Layer inputMasterLink)
    {
        boolean ready = true;
        Layer layer;
        int size;

        // With fewer than two layers nothing is unlinked and true is returned.
        if ((size = filmStack.getNumLayers()) > 1)
        {
            // When the given layer is not a linked master, the first linked master consistent with
            // it is used instead. If there is none, nothing changes and true is returned.
            if (!(inputMasterLink.isMaster() && inputMasterLink.isLinked()))
            {

                //Try to find another master linked layer
                //within the filmStack
                inputMasterLink = findMasterLinkLayerMatch(filmStack, inputMasterLink);
            }

            if (inputMasterLink != null)
            {
                for (int i = 0; i < size; i++)
                {
                    layer = filmStack.getLayer(i);

                    if (layer.isLinked() && !layer.isMaster())
                    {
                        if (layer.isConsistent(inputMasterLink))
                        {
                            ready = layer.unlinkLayer();
                        }
                    }

                    // It stops at the first failed unlink. Earlier layers stay unlinked while the
                    // master keeps its flags.
                    if (!ready)
                    {

                        //if there's a problem in some of the unlinkings, gtfo
                        break;
                    }
                }

                if (ready)
                {
                    // The master is unlinked last, and only when every dependent unlinked. Its
                    // return value is ignored, and the flags are cleared explicitly.
                    inputMasterLink.unlinkLayer();
                    inputMasterLink.setLinked(false);
                    inputMasterLink.setMaster(false);
                }
            }
        }

        return ready;
    }


    /**
     * Unlink all materials that are consistent with the inputMAsterMaterial
     *
     * @param allMaterials   - list of material to look for unlinkable materials
     * @param masterMaterial - master material
     * @return false is something went wrong with the unlinking materials process
     */
    public static boolean unlinkMatchMaterials(List allMaterials, Material masterMaterial)
    {
        boolean ready = true;
        Material mat;
        int size;

        // Unlike unlinkMatchLayers, a missing master counts as a failure here.
        if (!(masterMaterial.isMaster() && masterMaterial.isLinked()))
        {
            masterMaterial = findMasterLinkMaterialMatch(allMaterials, masterMaterial);
        }

        if (masterMaterial != null)
        {
            size = allMaterials.size();

            for (int i = 0; i < size; i++)
            {
                mat = (Material) allMaterials.get(i);

                if (!mat.isMaster() && mat.isLinked())
                {
                    if (mat.isConsistent(masterMaterial))
                    {
                        // ready is overwritten on each unlink and the loop does not stop, so only
                        // the result of the last consistent material decides ready.
                        ready = mat.unlinkMaterial();
                    }
                }
            }
        }
        else
        {

            //SOmething was wron with the install masterMaterial. GTFO
            ready = false;
        }

        if (masterMaterial != null && ready)
        {
            masterMaterial.unlinkMaterial();
            masterMaterial.setLinked(false);
            masterMaterial.setMaster(false);
        }

        return ready;
    }


    /**
     * Will relink the layer, or the materials of the inputLayer
     * if they were previouslykinked between them
     *
     * @param filmStack - final filmStack in which we are going to link the layer
     * @param origLayer - original layer before it was being modified
     * @param index     - index in the filmStack in which the layer was being
     *                  modified
     * @return TRUE if linking was done correctly. elso FALSE
     */
    public static boolean restoreLinks(FilmStack filmStack, Layer origLayer, int index)
    {
        boolean ready = true;
        int[] list;
        Layer inputLayer;

        try
        {
            // This is the layer still in the stack before replacement. Its flags and links decide
            // how origLayer is relinked, so they must be read before changeLayer.
            inputLayer = filmStack.getLayer(index);

            //If the layer was linked, first restore the links before doing anything
            if (inputLayer.isMaster())
            {

                //If it was a masterLInk, search for linked layers that are also matched
                list = getLinkedLayersIndex(filmStack, index);

                //Change the layer in the filmstack so that it's now the modified one
                filmStack.changeLayer(index, origLayer);

                //set the layer as both linked and masterlink
                origLayer.setLinked(true);
                origLayer.setMaster(true);

                //apply restoring link method with the changes layer
                //considering that there was linked layers that also were matched with it
                restoreLayerLink(index, filmStack, index, list);
            }
            else
            {

                //either it is not consistent with any of the
                //filmStack layers or should be linked to another
                //Layer but that one should already apply the material links
                if (inputLayer.isLinked())
                {
                    // The master index is found against the old layer before the swap, for the
                    // same reason as above.
                    int masterIndex = findMasterLinkLayerMatchIndex(filmStack, inputLayer);

                    //Any changed layer should be changed in the filmStack
                    filmStack.changeLayer(index, origLayer);

                    //If there was a linked layer to the input, relink therm
                    if (masterIndex != -1)
                    {
                        // origLayer is not master, so restoreLayerLink only relinks origLayer to
                        // the master. The linked list argument is not used on that path.
                        restoreLayerLink(index, filmStack, masterIndex, getLinkedLayersIndex(filmStack, index));
                    }
                }
                else
                {

                    //Check if the layer is linked by any of it's constituennt material
                    Material mat = inputLayer.getMaterial();

                    // If the layer's own material is not linked, the first linked EMA constituent
                    // stands in for it. Only one constituent is restored.
                    if (!mat.isLinked())
                    {
                        if (mat instanceof EMABase)
                        {
                            int size = ((EMABase) mat).getNumConstituents();
                            Material constituent;

                            for (int i = 0; i < size; i++)
                            {
                                constituent = ((EMABase) mat).getConstituent(i);

                                if (constituent.isLinked())
                                {
                                    mat = constituent;

                                    break;
                                }
                            }
                        }
                    }

                    //If the material is linked, relink the whole stack
                    if (mat.isLinked())
                    {
                        List allMaterials = getAllMaterials(filmStack);
                        int matIndex;

                        // The index is taken from the stack before the swap. The new list built
                        // after changeLayer is indexed the same way, which assumes origLayer's
                        // material has the same EMA shape as before.
                        matIndex = getMaterialIndex(allMaterials, mat);

                        if (matIndex != -1)
                        {

                            //If the material is master, check against other materials that are
                            //consistent and have been linked to it
                            if (mat.isMaster())
                            {
                                // Partner indexes are computed before changeLayer, while the
                                // linked flags still belong to the old materials.
                                list = getLinkedMaterialsIndex(allMaterials, matIndex);

                                //Any changed layer should be changed in the filmStack
                                filmStack.changeLayer(index, origLayer);

                                /***
                                 *After changing the layer, the material list changes too
                                 */
                                allMaterials = getAllMaterials(filmStack);

                                //reset the material
                                Material linked = (Material) allMaterials.get(matIndex);
                                linked.setLinked(true);
                                linked.setMaster(true);

                                //restore linkages
                                restoreMaterialLink(matIndex, allMaterials, matIndex, list);
                            }
                            else
                            {

                                //else find the master material and restore it with the slave too
                                int masterIndex = findMasterLinkMaterialMatchIndex(allMaterials, mat);

                                //Any changed layer should be changed in the filmStack
                                filmStack.changeLayer(index, origLayer);

                                if (masterIndex != -1)
                                {
                                    /***
                                     * After cchaning the layer, the material list changes too
                                     */
                                    allMaterials = getAllMaterials(filmStack);

                                    // A null list is allowed only because the material here is not
                                    // master, so restoreMaterialLink takes the non-master branch.
                                    restoreMaterialLink(matIndex, allMaterials, masterIndex, null);
                                }
                            }
                        }
                    }
                    else
                    {

                        //If restoring wasn't necesary, just recplace the layer
                        filmStack.changeLayer(index, origLayer);
                    }
                }
            }
        }
        catch (LordaNoException e)
        {
            ready = false;
            log.error("Problem relinking filmstack after the change", e);

            String msg[] = new String[4];
            msg[0] = "Problem relinking filmstack after the change";
            msg[1] = e.getId();
            msg[2] = e.getInfo();
            msg[3] = e.getMsg();

            Handler.instance().popMessage(msg, "Relink problem", "warning");
        }
        catch (Exception ex)
        {
            ready = false;
            log.error("Problem relinking filmstack after the change", ex);

            String msg[] = new String[2];
            msg[0] = "Problem relinking filmstack after the change";
            msg[1] = "Please check the log for details";

            Handler.instance().popMessage(msg, "Relink problem", "warning");
        }

        return ready;
    }


    /**
     * Will relink layers in the filmStack in case master layer is modifies
     * So that if it had any layer linked, all those layers are still linked to the
     * changed master layer
     *
     * @param index          - index of the modified master layer
     * @param filmStack      - filmStack in which we are relinking the modified
     *                       master layer
     * @param masterIndex    - index of the master layer in the filmStack
     * @param linkedLayerID  - indexes of the layers that were already linked
     */
    public static void restoreLayerLink(int index, FilmStack filmStack, int masterIndex, int[] linkedLayerID)
    {
        // index selects the layer whose master flag chooses the branch. For a master,
        // linkedLayerID must not be null.
        Layer inputLayer = filmStack.getLayer(index);

        try
        {

            //If the layer was a master layer, relink all linked layers
            if (inputLayer.isMaster())
            {
                for (int i = 0; i < linkedLayerID.length; i++)
                {
                    filmStack.getLayer(linkedLayerID[i]).restoreLinkLayer(inputLayer);
                }
            }
            else
            {
                // The non-master branch ignores linkedLayerID and relinks this single layer to the
                // master at masterIndex.
                inputLayer.restoreLinkLayer(filmStack.getLayer(masterIndex));
            }
        }
        catch (LordaNoException e)
        {
            String msg[] = new String[4];
            msg[0] = "Problem relinking layer: " + String.valueOf(index) + "after modification";

            msg[1] = e.getId();
            msg[2] = e.getInfo();
            msg[3] = e.getMsg();

            Handler.instance().popMessage(msg, "Problem relinking", "warning");
        }
        catch (Exception ex)
        {
            log.error("Problem relinking layer: " + String.valueOf(index) + "after modification", ex);
            String msg[] = new String[2];
            msg[0] = "Problem relinking layer: " + String.valueOf(index) + "after modification";

            msg[1] = "Please check log for details";

            Handler.instance().popMessage(msg, "Problem relinking", "warning");
        }
    }


    /**
     * Will relink materials in the match list in case originalIndex is a
     * master material. Wil do this by restoring all links to materials that
     * were matched and set as non-master with the modified master
     *
     * @param originalIndex     - index of the modified master material
     * @param allMaterials      - list of modified material in which we are going
     *                          to look for matches
     * @param masterIndex       - index of the master material in allMaterials list
     * @param linkedMaterialsID - list of ID to materials that were already
     *                          linked with the modified master material
     */
    public static void restoreMaterialLink(int originalIndex, List allMaterials, int masterIndex, int[] linkedMaterialsID)
    {
        // The same rule as restoreLayerLink applies: a master needs a non-null linkedMaterialsID,
        // while a non-master uses only masterIndex.
        Material mat = (Material) allMaterials.get(originalIndex);

        try
        {

            //If the Material was a master material, relink all linked materials
            if (mat.isMaster())
            {
                for (int i = 0; i < linkedMaterialsID.length; i++)
                {
                    ((Material) allMaterials.get(linkedMaterialsID[i])).reLinkMaterials(mat);
                }
            }
            else
            {
                mat.reLinkMaterials((Material) allMaterials.get(masterIndex));
            }
        }
        catch (LordaNoException e)
        {
            String msg[] = new String[4];
            msg[0] = "Problem relinking material: " + mat.getName() + "after modification";

            msg[1] = e.getId();
            msg[2] = e.getInfo();
            msg[3] = e.getMsg();

            Handler.instance().popMessage(msg, "Problem relinking", "warning");
        }
        catch (Exception ex)
        {
            log.error("Problem relinking material: " + mat.getName() + "after modification", ex);
            String msg[] = new String[2];
            msg[0] = "Problem relinking material: " + mat.getName() + "after modification";

            msg[1] = "Please check log for details";

            Handler.instance().popMessage(msg, "Problem relinking", "warning");
        }
    }


    /**
     * Will apply any layer from the input filmStack to was different from the
     * nextFilmStack and that was linked before
     *
     * @param filmStack     - filmStack which layer state we are going to get
     * @param nextFilmStack - nextFilmStack which layer state we are going to modify
     */
    public static void restoreLayerLinks(FilmStack filmStack, FilmStack nextFilmStack)
    {
        // The two stacks are matched by layer index, so nextFilmStack must have at least as many
        // layers as filmStack.
        int size = filmStack.getNumLayers();
        Layer layer;
        Layer linkedLayer;

        try
        {

            //if there's more than one layer
            if (size > 1)
            {
                for (int i = 0; i < size; i++)
                {
                    layer = filmStack.getLayer(i);

                    if (layer.isLinked())
                    {

                        //if the layer is master relink all matched layer to this one
                        if (layer.isMaster())
                        {
                            // Link state is read from filmStack and rebuilt on the layers of
                            // nextFilmStack at the same positions.
                            nextFilmStack.getLayer(i).setMaster(true);
                            nextFilmStack.getLayer(i).setLinked(true);

                            for (int j = 0; j < size; j++)
                            {
                                linkedLayer = filmStack.getLayer(j);

                                if (linkedLayer.isLinked() && !linkedLayer.isMaster())
                                {
                                    // Consistency is tested on the old layers. The new layers are
                                    // linked even if they would no longer be consistent.
                                    if (linkedLayer.isConsistent(layer))
                                    {
                                        nextFilmStack.getLayer(j).linkLayers(nextFilmStack.getLayer(i));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (LordaNoException e)
        {
            log.error("Problem restoring the links");

            String msg[] = new String[4];

            msg[0] = "Problem restoring layer links in the filmstack: " + filmStack.getName();
            msg[1] = e.getId();
            msg[2] = e.getInfo();
            msg[3] = e.getMsg();

            Handler.instance().popMessage(msg, "Problem restoring links", "warning");
        }
    }


    /**
     * add the linked but not reflected materials in the newStack to restore the linkage
     * of originalStack pre-filmStack
     *
     * @param originalStack - originalStack which we are going to check the materials
     *                      flagged as linked
     * @param newStack      - newStack which we are going to apply the linkage
     */
    public static void restoreMaterialLinks(FilmStack originalStack, FilmStack newStack)
    {
        Material material;
        Material linkedMaterial;
        Material otherMaterial;
        // The two material lists are matched by position, which requires the same layer count and
        // EMA shape in both stacks. Otherwise get(i) can throw or pair the wrong materials.
        List originalMaterialList = getAllMaterials(originalStack);
        List newMaterialList = getAllMaterials(newStack);
        int size = originalMaterialList.size();

        try
        {
            for (int i = 0; i < size; i++)
            {

                //if the material is master, relink all matched material to this one
                material = (Material) originalMaterialList.get(i);

                if (material.isMaster() && material.isLinked())
                {
                    linkedMaterial = (Material) newMaterialList.get(i);

                    if (!linkedMaterial.isMaster())
                    {
                        linkedMaterial.setMaster(true);
                    }

                    if (!linkedMaterial.isLinked())
                    {
                        linkedMaterial.setLinked(true);
                    }

                    for (int j = 0; j < size; j++)
                    {
                        otherMaterial = (Material) originalMaterialList.get(j);

                        if (!otherMaterial.isMaster() && otherMaterial.isLinked())
                        {
                            // Each slave is linked to every consistent master in the old stack, in
                            // list order.
                            if (otherMaterial.isConsistent(material))
                            {
                                ((Material) newMaterialList.get(j)).linkMaterials(linkedMaterial);
                            }
                        }
                    }
                }
            }
        }
        catch (LordaNoException e)
        {
            log.error("Problem restoring material links");

            String msg[] = new String[4];
            msg[0] = "Problem restoring material links in the filmstack: " + originalStack.getName();

            msg[1] = e.getId();
            msg[2] = e.getInfo();
            msg[3] = e.getMsg();

            Handler.instance().popMessage(msg, "Proble materials restoring links", "warning");
        }
    }


    /**
     * retrieve those material that are linked in the material list that make a match
     * with the input material, including the input material if it is linked, master and
     * matched with itself. If the input material is not linked or master, try to search for
     * a matched material link linked and get that one as the result. If no one is found, return
     * null
     *
     * @param allMaterials - list of material where we search
     * @param material     - input material
     * @return - if the master material or null to indicate no matched material set as masterLink
     * was found in the material list
     */
    public static Material findMasterLinkMaterialMatch(List allMaterials, Material material)
    {
        Material toReturn = null;

        // A linked master is its own match. Otherwise the first linked master that is consistent
        // with the input is returned, and this can be the input itself only if it is a linked
        // master.
        if (!(material.isMaster() && material.isLinked()))
        {
            Material mat;

            //if the material is not linked or is linked but not master,
            //whan matches the material
            for (int i = 0; i < allMaterials.size(); i++)
            {
                mat = (Material) allMaterials.get(i);

                if (mat.isLinked())
                {
                    if (mat.isMaster())
                    {
                        if (mat.isConsistent(material))
                        {
                            toReturn = mat;

                            break;
                        }
                    }
                }
            }
        }
        else
        {

            //the material is linked and it's master
            toReturn = material;
        }

        return toReturn;
    }


    /**
     * retrieve the index at which the linked and master material that is consistent with the input material
     * in the list. -1 is returned if there's no match respecting the above mentioned conditions
     *
     * @param allMaterials - all material in which we are goingto look for a match of material
     * @param material     - input material
     * @return the indexes to the matched material that is set as masterLInk if any, elso -1
     */
    public static int findMasterLinkMaterialMatchIndex(List allMaterials, Material material)
    {
        int toReturn = -1;
        Material mat;

        // This differs from findMasterLinkMaterialMatch: there is no shortcut for a master input,
        // so the input may match itself at its own index.
        for (int i = 0; i < allMaterials.size(); i++)
        {
            mat = (Material) allMaterials.get(i);

            if (mat.isLinked())
            {
                if (mat.isMaster())
                {
                    if (mat.isConsistent(material))
                    {
                        toReturn = i;

                        break;
                    }
                }
            }
        }

        return toReturn;
    }


    /**
     * retrieve those layers that are linked in the filmstack, including the input layer
     * if it is linked and matched with itself. If the input layer is not linked or master,
     * trying to search for a matched layer linked and set it as the result. If no one is found
     * return null
     *
     * @param filmStack - filmStack in where the layers are going to be searched(input
     *                  filmstack must contain the input layer)
     * @param inputLayer   - layer which we are searching for a match
     * @return - if the input layer is linked and master or consistent with a
     * layer in the filmStack that is both linked and master
     * else, return return null
     */
    public static Layer findMasterLinkLayerMatch(FilmStack filmStack, Layer inputLayer)
    {
        Layer layer;
        int size;

        Layer toReturn = null;

        // A linked master input is returned as is. Otherwise the first linked master layer
        // consistent with it is returned, or null.
        if (!(inputLayer.isMaster() && inputLayer.isLinked()))
        {
            size = filmStack.getNumLayers();

            for (int i = 0; i < size; i++)
            {
                layer = filmStack.getLayer(i);

                if (layer.isLinked())
                {
                    if (layer.isMaster())
                    {
                        if (layer.isConsistent(inputLayer))
                        {
                            toReturn = layer;

                            break;
                        }
                    }
                }
            }
        }
        else
        {
            toReturn = inputLayer;
        }

        return toReturn;
    }


    /**
     * retrieve the index at which the linked and master layer that is consistent with the input layer
     * is located in the filmStack. -1 is returned if there is not match with the above mentioned conditions
     *
     * @param filmStack - filmstack in where we are going to look for the inputLayer consistent layer
     * @param inputLayer   - layer which we are searching for a match
     * @return the index of the consistent layer that can be a masterLInk. if there's no match with those conditions,
     * -1 is returned
     */
    public static int findMasterLinkLayerMatchIndex(FilmStack filmStack, Layer inputLayer)
    {
        int toReturn = -1;
        int size = filmStack.getNumLayers();
        Layer layer;

        // There is no self shortcut here, and an input that is a linked master can return its own
        // index.
        for (int i = 0; i < size; i++)
        {
            layer = filmStack.getLayer(i);

            if (layer.isLinked())
            {
                if (layer.isMaster())
                {
                    if (layer.isConsistent(inputLayer))
                    {
                        toReturn = i;

                        break;
                    }
                }
            }
        }

        return toReturn;
    }


    /**
     * retrieve the index of all materials that are linked to the one indicated
     * by the index argument. Returns null if there's no match
     *
     * @param allMaterials - input materials is a list of Material elements
     * @param index        - index of the material in the list that is linked to look for other
     *                     linked but not masterLInk materials
     * @return an array of integers that corresponds to the index of all linked
     * materials that are consistent with the one indicated by the index, or null
     */
    public static int[] getLinkedMaterialsIndex(List allMaterials, int index)
    {
        int[] indexList = null;
        int size = allMaterials.size();
        Material compare;
        // Throws if index is outside the list. The slot at index is skipped, so a material never
        // lists itself.
        Material inst = (Material) allMaterials.get(index);

        for (int i = 0; i < size; i++)
        {

            //If the current index is the one we want to compare to, continue
            if (i == index)
            {
                continue;
            }

            compare = (Material) allMaterials.get(i);

            if (compare.isLinked() && !compare.isMaster())
            {
                if (compare.isConsistent(inst))
                {
                    if (indexList == null)
                    {
                        // This builds the same one-element array that ArrayUtils.add would make
                        // from null. The result stays null when nothing matches.
                        indexList = new int[1];
                        indexList[0] = i;
                    }
                    else
                    {
                        indexList = ArrayUtils.add(indexList, i);
                    }
                }
            }
        }

        return indexList;
    }


    /**
     * retrieve the index of all layers that have been set as linked and master.
     * Returns null if there's no match or the filmStack has less than two layers
     *
     * @param filmStack - filmStack in which we look for linked master layers
     * @return an array of integers that corresponds to the index of all
     * layers that are linked and set as master in the input filmStack
     */
    public static int[] getLayerMasterIndex(FilmStack filmStack)
    {
        int[] indexList = null;
        int size;
        Layer compare;

        // A stack with one layer returns null even if that layer is flagged as linked master.
        if ((size = filmStack.getNumLayers()) > 1)
        {
            for (int i = 0; i < size; i++)
            {
                compare = filmStack.getLayer(i);

                if (compare.isMaster() && compare.isLinked())
                {
                    if (indexList == null)
                    {
                        indexList = new int[1];
                        indexList[0] = i;
                    }
                    else
                    {
                        indexList = ArrayUtils.add(indexList, i);
                    }
                }
            }
        }

        return indexList;
    }


    /**
     * retrieve the index of all layers that are linked to the one indicated
     * by the layerIndex argument. Returns null if there's no match
     *
     * @param filmStack - filmStack in which we are going to look for all layer consistent with filmstack.getLayer(layerIndex)
     *                  in order to get their layer indexes
     * @param layerIndex - index of the layer in filmStack we want to compare others to
     * @return an array of integers that corresponds to the index of all
     * layers that are linked to the one in the filmStack indicated by the layerIndex
     */
    public static int[] getLinkedLayersIndex(FilmStack filmStack, int layerIndex)
    {
        int[] indexList = null;
        int size;
        Layer compare;
        Layer inst;

        // With fewer than two layers the result is null and layerIndex is not read.
        if ((size = filmStack.getNumLayers()) > 1)
        {
            inst = filmStack.getLayer(layerIndex);

            for (int i = 0; i < size; i++)
            {

                //If the current index is the one we want to compare to,
                //continue
                if (i == layerIndex)
                {
                    continue;
                }

                compare = filmStack.getLayer(i);

                if (!compare.isMaster() && compare.isLinked())
                {
                    if (compare.isConsistent(inst))
                    {
                        if (indexList == null)
                        {
                            indexList = new int[1];
                            indexList[0] = i;
                        }
                        else
                        {
                            indexList = ArrayUtils.add(indexList, i);
                        }
                    }
                }
            }
        }

        return indexList;
    }


    /**
     * retrieve the index of all layers that are linked and partially consistent with the one
     * located in the layerIndex position in the provided filmStack.
     *
     * @param filmStack  - filmStack in which we do the search
     * @param layerIndex - index of the layer in filmStack we want to compare others
     *                   to
     * @return int array of all layers indexes that are partially consistent with the
     * inputLayer , if any. Else null is returned
     */
    public static int[] getPartiallyConsistentLayers(FilmStack filmStack, int layerIndex)
    {
        int[] indexList = null;
        int size;
        Layer compare;
        Layer inst;

        //Only search if there's something to compare to
        if ((size = filmStack.getNumLayers()) > 1)
        {
            inst = filmStack.getLayer(layerIndex);

            for (int i = 0; i < size; i++)
            {

                //If the current index is the one we want to compare to,
                //continue
                if (i == layerIndex)
                {
                    continue;
                }

                compare = filmStack.getLayer(i);

                if (!compare.isMaster() && compare.isLinked())
                {
                    // This uses partial consistency, unlike getLinkedLayersIndex, so it catches
                    // slaves that still share part of the master's setup.
                    if (compare.isPartiallyConsistent(inst))
                    {
                        if (indexList == null)
                        {
                            indexList = new int[1];
                            indexList[0] = i;
                        }
                        else
                        {
                            indexList = ArrayUtils.add(indexList, i);
                        }
                    }
                }
            }
        }

        return indexList;
    }


    /**
     * retrieve the index of the first layer in the filmStack that is linked, master
     * and partially consistent with the input layer
     *
     * @param filmStack - filmStack in which we are going to search for the partial matched
     *                  layer
     * @param inputLayer   - input layer which we are going to search in the filmStack for
     *                  match links
     * @return - the index of the linked master layer partially consistent with the
     * input layer, else -1
     */
    public static int findMasterLinkLayerPartialMatchIndex(FilmStack filmStack, Layer inputLayer)
    {
        Layer layer;
        int size;
        int toReturn = -1;

        size = filmStack.getNumLayers();

        for (int i = 0; i < size; i++)
        {
            layer = filmStack.getLayer(i);

            if (layer.isLinked())
            {
                if (layer.isMaster())
                {
                    if (layer.isPartiallyConsistent(inputLayer))
                    {
                        toReturn = i;

                        break;
                    }
                }
            }
        }

        return toReturn;
    }

    /**
     * Unlink all linked layers in the provided filmStack
     *
     * @param oldStack filmStack in which we will unlink all layers
     */
    public static void unlinkAllLayers(FilmStack oldStack)
    {
        int size;
        Layer inputLayer;

        if ((size = oldStack.getNumLayers()) > 0)
        {
            for (int i = 0; i < size; i++)
            {
                inputLayer = oldStack.getLayer(i);

                if (inputLayer.isLinked())
                {
                    // The flags are cleared before cloning, so the clone carries the unlinked
                    // state. The clone then replaces the shared instance in the stack, which also
                    // drops any shared references.
                    inputLayer.setLinked(false);
                    inputLayer.setMaster(false);
                    try
                    {
                        oldStack.changeLayer(i, (Layer) inputLayer.clone());
                    }
                    catch (CloneNotSupportedException ex)
                    {

                        //It should never happen
                    }
                }
            }
        }
    }

    /**
     * Retrieves a list of all linked materials names from the filmStack provided in the input array of filmStacks
     *
     * @param filmStacks - Array of filmStacks including material names involved in material link
     * @return an array of all linked material names per filmStack provided in the input array. The returned
     * array is arranged in base of the filmStacks index in the input array
     */
    public static List[] getLinkedMaterialsNames(FilmStack filmStacks[])
    {
        // A material counts as linked across stacks when the very same instance appears in another
        // stack. Identity, not consistency, decides.
        List filmStacksMaterials[] = new ArrayList[filmStacks.length];

        /***
         * All layer material are compared all among all filmStacks, so a list of materials is required for linking comparison
         */
        List filmStacksMaterialNames[] = new ArrayList[filmStacks.length];
        List filmStacksLinkedMaterials[] = new ArrayList[filmStacks.length];

        for (int i = 0; i < filmStacks.length; i++)
        {
            // The names and materials come from parallel builders, so position j in one list names
            // the material at position j in the other.
            filmStacksMaterialNames[i] = getAllMaterialNames(filmStacks[i]);
            filmStacksMaterials[i] = getAllMaterials(filmStacks[i]);
            filmStacksLinkedMaterials[i] = new ArrayList();
        }

        String[] tempLinkedFilmStacks;
        List currentFilmStackMaterials;
        int currentFilmStackSize;
        Material currentMaterial;
        Material comparingMaterial;

        //For every material in the current filmStack
        for (int i = 0; i < filmStacksMaterials.length; i++)
        {
            currentFilmStackSize = filmStacksMaterials[i].size();

            for (int j = 0; j < currentFilmStackSize; j++)
            {
                // Each entry starts with the material's own name, followed by "name[stackName]"
                // for each occurrence in other stacks. A length of 1 means it is not shared.
                tempLinkedFilmStacks = new String[1];
                currentMaterial = (Material) filmStacksMaterials[i].get(j);

                /**
                 * first index of strin now is the name of the material in the current filmstack
                 */
                tempLinkedFilmStacks[0] = (String) filmStacksMaterialNames[i].get(j);

                for (int k = 0; k < filmStacksMaterials.length; k++)
                {
                    // The stack being examined is skipped, so a material repeated inside one stack
                    // is not reported.
                    if (k != i)
                    {
                        //For all comparable materials
                        currentFilmStackMaterials = filmStacksMaterials[k];

                        for (int l = 0, cfssize = currentFilmStackMaterials.size(); l < cfssize; l++)
                        {
                            comparingMaterial = (Material) currentFilmStackMaterials.get(l);
                            if (currentMaterial == comparingMaterial)
                            {
                                tempLinkedFilmStacks = (String[]) ArrayUtils.add(tempLinkedFilmStacks,
                                        filmStacksMaterialNames[k].get(l) + "[" + filmStacks[k].getName() + "]");
                            }
                        }
                    }
                }
                filmStacksLinkedMaterials[i].add(tempLinkedFilmStacks);
            }
        }

        return filmStacksLinkedMaterials;
    }


    /**
     * Retrieves a list of all linked layers names from the filmStack provided in the input array of filmStacks
     *
     * @param filmStacks - Array of filmStacks including layer names involved in material link
     * @return an array of all linked layers names per filmStack provided in the input array. The returned
     * array is arranged in base of the filmStacks index in the input array
     */
    public static List[] getLinkedLayersNames(FilmStack filmStacks[])
    {
        List filmStacksLinkedLayers[] = new ArrayList[filmStacks.length];

        for (int i = 0; i < filmStacks.length; i++)
        {
            filmStacksLinkedLayers[i] = new ArrayList();
        }


        int filmStackSize;
        int comparingSize;
        Layer currentLayer;
        Layer comparingLayer;
        String[] tempLinkedFilmStacks;

        for (int i = 0; i < filmStacks.length; i++)
        {

            //For every layer in the current filmStack
            if ((filmStackSize = filmStacks[i].getNumLayers()) != 0)
            {
                for (int j = 0; j < filmStackSize; j++)
                {
                    currentLayer = filmStacks[i].getLayer(j);
                    tempLinkedFilmStacks = new String[1];

                    //first index of string now is the name of the layer
                    //in the current filmstack
                    tempLinkedFilmStacks[0] = String.valueOf(j + 1) + "_Layer";

                    for (int k = 0; k < filmStacks.length; k++)
                    {
                        if (k != i)
                        {

                            //For all comparable layers
                            if ((comparingSize = filmStacks[k].getNumLayers()) != 0)
                            {
                                for (int l = 0; l < comparingSize; l++)
                                {
                                    comparingLayer = filmStacks[k].getLayer(l);
                                    // A layer is reported as linked only when the same Layer
                                    // instance sits in another stack.
                                    if (currentLayer == comparingLayer)
                                    {
                                        tempLinkedFilmStacks = (String[]) ArrayUtils.add(tempLinkedFilmStacks,
                                                String.valueOf(l + 1) + "_Layer[" + filmStacks[k].getName() + "]");
                                    }
                                }
                            }
                        }
                    }
                    filmStacksLinkedLayers[i].add(tempLinkedFilmStacks);
                }
            }
        }

        return filmStacksLinkedLayers;
    }

    public static void main(String[] args)
    {
        Handler.instance().configureLog();

        // This is a manual check that expects a stored stack with at least four layers, where
        // layers 1 and 3 are consistent.
        FilmStack filmStack = (FilmStack) DbManager.instance().getItem("Filmstack", "ONONO_test");
        Layer layer = filmStack.getLayer(1);
        boolean linkOD = linkAllLayers(filmStack, layer);
        log.info("Tried Link layers: true =" + Boolean.toString(linkOD));

        boolean test = layer.isLinkedTo(filmStack.getLayer(3));

        log.info("Layers are linked: true=" + Boolean.toString(test));

        log.info("Try to clone filmstack...");
        FilmStack flmClone;

        try
        {
            flmClone = (FilmStack) filmStack.clone();

            test = flmClone.getLayer(1).isLinkedTo(flmClone.getLayer(3));
            log.info("Layers 1 and 3 remain linked in the clone: true= " + Boolean.toString(test));

            test = flmClone.equals(filmStack);
            log.info("Cloned flm equals original: true=" + Boolean.toString(test));
        }
        catch (Exception ex)
        {
            log.error("Problem cloning", ex);
        }
    }
}
