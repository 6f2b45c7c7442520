package com.obbebex.ite.model.common.api.blobstream;

import com.obbebex.ite.model.project.api.Project;

/**
 * This is one of the main services, used for storing and retrieving any
 * dynamic models.
 * It connects underlying methods for handling with binary data.
 */
public interface SimpleFileService {

    /**
     * Returns a new interface for a <code>SimpleFile</code> with the provided <code>Project</code>.
     *
     * @param project The project to use.
     * @return A <code>SimpleFile</code> object.
     */
    public SimpleFile createSimpleFile(final Project project, final boolean autoCommit, final boolean onlyLocal);

    /**
     * Creates a copy of the given <code>SimpleFile</code> in the given project.
     *
     * @param service  The service the original belongs to.
     * @param project  The project to use.
     * @param original The <code>SimpleFile</code> to copy.
     * @return A <code>SimpleFile</code> object.
     */
    public SimpleFile cloneSimpleFile(final SimpleFileService service, final Project project,
                                      final SimpleFileAdapter original, final boolean autoCommit,
                                      final boolean onlyLocal);

    /**
     * Returns an existing interface for the <code>SimpleFile</code>.
     * This object is identified by the project and the id.
     *
     * @param project The project to use.
     * @param id      The id to use.
     * @return A <code>SimpleFile</code> object.
     */
    public SimpleFile getSimpleFile(final Project project, final long id,
                                    boolean autoCommit);

    /**
     * Deletes the <code>SimpleFile</code> associated with the given
     * <code>Project</code> and id.
     *
     * @param project The project to use.
     * @param id      The id to use.
     */
    public void deleteSimpleFile(final Project project, final long id);

    /**
     * Returns the version-interface of the given <code>SimpleFile</code>.
     *
     * @param file The <code>SimpleFile</code> to use.
     * @return A <code>SimpleFileVersion</code> object.
     */
    public SimpleFileVersion getSimpleFileVersion(final SimpleFileAdapter file);

    /**
     * This overload builds the file from an existing SimpleFileElement instead of an id. Unlike
     * the id-based getSimpleFile, it returns the wider SimpleFileAdapter, giving access to
     * delete(), the element and the version. The owning service is passed in explicitly rather
     * than taken from this instance.
     */
    public SimpleFileAdapter getSimpleFile(final SimpleFileService simpleFileService,
                                           final Project proj, final SimpleFileElement element, boolean client);


}
