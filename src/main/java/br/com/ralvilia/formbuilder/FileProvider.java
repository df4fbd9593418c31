/*
 * Interface resolving a named File for a given user context.
 */
package br.com.ralvilia.formbuilder;

import br.com.ralvilia.app.UserContext;

import java.io.File;

public interface FileProvider {

    File getFile(UserContext userContext, String fileName);
}
