/*
 * Produces a generated document for every SQL map group, or for the group names posted in
 * ds_grpNm, and returns it as the single row of ds_file. The generator service is found by this
 * action's business service name and returns a file path. The action puts the bare file name in
 * F_NM and the whole file content in F_CONT, and can delete the file and its directory afterwards.
 */
package com.sz.console.service.pdm;

import com.sz.core.ServiceManagerFactory;
import com.sz.ui.AbstractAction;
import com.sz.ui.BusinessContext;
import com.sz.ui.miplatform.DatasetUtility;
import com.tobesoft.platform.data.Dataset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class SqlMapDocGeneratorAction extends AbstractAction {

    public void generator(BusinessContext context) throws Exception {

        SqlMapDocGenerator sqlMapDocGenerator = (SqlMapDocGenerator) ServiceManagerFactory.getServiceObject(this.getBizServiceName());

        String fileName = null;

        // Only the exact value Y selects all groups; any other value uses the rows of ds_grpNm, so
        // that dataset must then be present.
        if (context.getInputString("allGrp") != null && context.getInputString("allGrp").equals("Y")) {
            fileName = sqlMapDocGenerator.generator();
        } else {
            Dataset dataset = (Dataset) context.getInputObject("ds_grpNm");

            String[] grpNames = new String[dataset.getRowCount()];
            for (int i = 0; i < dataset.getRowCount(); i++) {
                grpNames[i] = DatasetUtility.getString(dataset, i, "GRP_NM");
            }
            fileName = sqlMapDocGenerator.generator(grpNames);
        }


        Dataset ds_pdm = new Dataset();

        ds_pdm.addColumn("F_NM", (short) 1, 100);
        ds_pdm.addColumn("F_CONT", (short) 9, 100);
        // One empty row is added up front, so row 0 exists for setColumn and reaches the client
        // even without a file.
        ds_pdm.appendRow();

        if (fileName != null && fileName.length() > 0) {
            // Splits at the last platform separator, e.g. /tmp/doc/a.xls gives name a.xls and
            // directory /tmp/doc.
            int fp = fileName.lastIndexOf(System.getProperty("file.separator"));
            String pdmFileNm = fileName.substring(fp + 1);
            String pdmDirectory = fileName.substring(0, fp);

            ds_pdm.setColumn(0, "F_NM", pdmFileNm);

            File f = new File(fileName);
            FileInputStream fis = null;
            ByteArrayOutputStream bao = null;
            try {
                fis = new FileInputStream(f);
                bao = new ByteArrayOutputStream();
                int readlen = 0;
                byte[] bbuf = new byte[1024];
                while ((readlen = fis.read(bbuf)) > 0) {
                    bao.write(bbuf, 0, readlen);
                }
                ds_pdm.setColumn(0, "F_CONT", bao.toByteArray());
            } catch (Exception e) {
                throw e;
            } finally {
                if (bao != null) {
                    bao.close();
                }
                if (fis != null) {
                    fis.close();
                }

                // This runs in finally, so with delYn=Y the file and directory are removed even
                // when reading fails; File.delete on a directory succeeds only if the directory is
                // empty.
                if (context.getInputString("delYn") != null && context.getInputString("delYn").equals("Y")) {
                    f.delete();
                    new File(pdmDirectory).delete();
                }
            }
        }

        context.addOutput("ds_file", ds_pdm);
    }

}
