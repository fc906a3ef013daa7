package com.dalmelix.simulation.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtils {

    /**
     * Gradle property file location.
     */
    public static final String GRADLE_PROPERTIES = "./gradle.properties";

    /**
     * needed for determining the build number
     */
    private static final Pattern BUILD_NUM_PATTERN = Pattern.compile("Build [0-9]+");
    /**
     * needed for determining the git commit ID
     */
    private static final Pattern GIT_COMMIT_PATTERN = Pattern.compile("@[A-Fa-f0-9]+");
    /**
     * needed for determining the git branch
     */
    private static final Pattern GIT_BRANCH_PATTERN = Pattern.compile("/ .*@");
    /**
     * the singleton
     */
    private static final VersionUtils INSTANCE = new VersionUtils();
    /**
     * the product title
     */
    private String productTitle;
    /**
     * the product version
     */
    private String productVersion;
    /**
     * the product build number
     */
    private Integer productBuildNumber;
    /**
     * the git commit ID of the built product
     */
    private String productGitCommitId;
    /**
     * the git branch of the built product
     */
    private String productGitBranch;
    /**
     * a descriptive version string
     */
    private String productVersionInfo;
    /**
     * the project name
     */
    private String projectName;
    /**
     * the project version
     */
    private String projectVersion;
    /**
     * list of plugins
     */
    private List<String> plugins;

    /**
     * @return the {@link VersionUtils} instance
     */
    public static VersionUtils getinstance() {
        return INSTANCE;
    }

    /**
     * read manifest information
     */
    private VersionUtils() {
        // Fallback values when neither manifest nor git and gradle data are available. Commit and
        // branch start empty so getVersionFromGradle can fill them from system properties.
        productTitle = "antSim";
        productVersion = "2";
        productBuildNumber = 0;
        productGitCommitId = "";
        productGitBranch = "";
        // This runs while INSTANCE is statically initialized, so the Pattern constants must stay
        // declared above INSTANCE or they are still null here.
        readManifest();
    }

    /**
     * Parses the manifest version string into build number, git commit ID and git branch,
     * e.g. "2.6.2 Build 15" -> build number 15
     */
    static void writeVersionFromManifestString(String manifestString, VersionUtils versionUtils) {
        Matcher m;
        m = BUILD_NUM_PATTERN.matcher(manifestString);
        if (m.find()) {
            // "Build 15" splits into "Build" and "15". A digit run too large for int throws
            // NumberFormatException.
            int buildNum = Integer.parseInt(m.group().split(" ")[1], 10); // 2nd term is the build number
            versionUtils.productBuildNumber = buildNum;
        }
        m = GIT_COMMIT_PATTERN.matcher(manifestString);
        if (m.find()) {
            // Takes the first hex run after an "@", e.g. "@a1b2c3d" gives "a1b2c3d".
            versionUtils.productGitCommitId = m.group().replace("@", "");
        }
        m = GIT_BRANCH_PATTERN.matcher(manifestString);
        if (m.find()) {
            // ".*@" is greedy and reaches the last "@", e.g. "(Build 15 / main@a1b2c3d)" gives
            // "main".
            versionUtils.productGitBranch = m.group().replace("/ ", "").replace("@", "");
        }
    }

    /**
     * @return the major version
     */
    public int getMajorVersion() {
        return getVersionPart(0);
    }

    /**
     * @return the minor version
     */
    public int getMinorVersion() {
        return getVersionPart(1);
    }

    /**
     * @return the patch number
     */
    public int getPatchNumber() {
        return getVersionPart(2);
    }

    /**
     * @return the product title
     */
    public String getProductTitle() {
        return productTitle;
    }

    /**
     * @return the full version info string
     */
    public String getProductVersionInfo() {
        return productVersionInfo;
    }

    /**
     * @return the build number
     */
    public int getBuildNumber() {
        return productBuildNumber;
    }

    /**
     * @return the git commit ID
     */
    public String getProductGitCommitId() {
        return productGitCommitId;
    }

    /**
     * @return the git branch
     */
    public String getProductGitBranch() {
        return productGitBranch;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }

    /**
     * @return All loaded plugins.
     */
    public List<String> getPlugins() {
        // Never returns null; an unmodifiable empty list until a plugin is added.
        return plugins == null ? Collections.emptyList() : plugins;
    }

    /**
     * Add a plugin to the list of loaded plugin
     *
     * @param name Plugin name.
     */
    public void addPlugin(final String name) {
        if (plugins == null) {
            plugins = new ArrayList<>();
        }
        plugins.add(name);
    }

    /**
     * @param number the number of the version part. 0 is major, 1 is minor, etc.
     * @return the corresponding version number
     */
    protected int getVersionPart(int number) {
        try {
            // The part before the first space or hyphen is split on dots, e.g. "2.6.2-SNAPSHOT"
            // gives 2 for part 2. A missing or non-numeric part gives 0.
            return Integer.parseInt(productVersion.split("[ -]")[0].split("\\.")[number]);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * reads the product info from the MANIFEST file
     */
    private synchronized void readManifest() {
        Package p = VersionUtils.class.getPackage();
        if (p.getImplementationVersion() != null) { // is set in release build and MANIFEST
            productTitle = p.getImplementationTitle();
            try {
                // A non-numeric specification version gives -1; a "Build N" in the version string
                // below overrides it.
                productBuildNumber = Integer.parseInt(p.getSpecificationVersion());
            } catch (NumberFormatException nfe) {
                productBuildNumber = -1;
            }
            productVersion = p.getImplementationVersion();
            writeVersionFromManifestString(productVersion, this);
            productVersionInfo = productTitle + " " + productVersion;
            productVersionInfo = productVersionInfo.replace("antsim", "antSim");
            // Without a positive build number, commit and branch come from system properties,
            // replacing values parsed from the manifest string.
            if (productBuildNumber <= 0) {
                productGitCommitId = System.getProperty("git.commitId", "-");
                productGitBranch = System.getProperty("git.branch", "-");
            }
        } else { //read version file from git repo
            // Git runs first so its commit and branch are not empty and win over the system
            // properties used in getVersionFromGradle.
            writeVersionFromGitRepoDirectory(this);
            getVersionFromGradle();
        }
    }

    /**
     * Uses the .git folder to determine the version. HEAD file defines the branch & commit Id, user.dir the root Path.
     */
    private static void writeVersionFromGitRepoDirectory(VersionUtils vUtils) {
        Path gitPath = Paths.get(System.getProperty("user.dir"), ".git");
        Path headPath = Paths.get(gitPath.toString(), "HEAD");
        try {
            List<String> lines = Files.readAllLines(headPath);
            if (!lines.isEmpty()) {
                // "ref: refs/heads/main" splits into "ref" and " refs/heads/main"; the path is
                // read relative to .git and gives branch "main". An unreadable branch file leaves
                // commit and branch unset.
                String[] head = lines.get(0).split(":");
                // if detached head, HEAD file contains the commit directly
                boolean isDetachedHeadCommit = head.length == 1;
                if (isDetachedHeadCommit) {
                    vUtils.productGitCommitId = shortCommit(head[0]);
                    vUtils.productGitBranch = "!detached HEAD!";
                } else {
                    String branchFileLocationStr = head[1].replace(" ", "");
                    Path branch = Paths.get(gitPath.toString(), branchFileLocationStr);
                    List<String> branchLines = Files.readAllLines(branch);
                    if (!branchLines.isEmpty()) {
                        vUtils.productGitCommitId = shortCommit(branchLines.get(0));
                    }
                    vUtils.productGitBranch = branchFileLocationStr.replace("refs/heads/", "");
                }
            }
        } catch (IOException ignored) {
            // not much to do if format is off
        }
    }

    private static String shortCommit(String s) {
        // Requires at least seven characters.
        return s.substring(0, 7);
    }

    /**
     * Gets the version from gradle.properties and build number
     */
    private synchronized void getVersionFromGradle() {
        try (InputStream is = new BufferedInputStream(new FileInputStream(GRADLE_PROPERTIES))) {
            Properties gradleProps = new Properties();
            gradleProps.load(is);

            productTitle = gradleProps.getProperty("version_name");
            // Read from the system property build.number with default 0, not from
            // gradle.properties.
            productBuildNumber = Integer.getInteger("build.number", 0);
            if (productGitCommitId.isEmpty()) {
                productGitCommitId = System.getProperty("git.commitId", "-");
            }
            if (productGitBranch.isEmpty()) {
                productGitBranch = System.getProperty("git.branch", "-");
            }

            // E.g. version 2.6.2, build 0, branch main, commit a1b2c3d gives "2.6.2 (Build 0 /
            // main@a1b2c3d)".
            productVersion = gradleProps.getProperty("version") + " (Build " + productBuildNumber + " / "
                    + productGitBranch + "@" + productGitCommitId + ")";
            productVersionInfo = productTitle + " " + productVersion;
            productVersionInfo = productVersionInfo.replace("antsim", "antSim");
        } catch (IOException e) {
            // Title and version keep their defaults, and productVersionInfo stays null.
            System.err.println("Could not load " + GRADLE_PROPERTIES + "! Problem: " + e);
        }
    }
}
