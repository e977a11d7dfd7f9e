<?xml version="1.0" encoding="UTF-8"?>
<!-- The XML export of a viewlet (renvelia.command.file.ExportXmlCommand): a page element for
     each page with its screenshot and its texts, as renvelia.dialog.XmlReportExporter reads it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes" encoding="UTF-8" cdata-section-elements="text locale"/>
  <xsl:template match="/viewlet">
    <viewlet title="{properties/@title}">
      <xsl:for-each select="page">
        <page>
          <xsl:if test="@caption">
            <xsl:attribute name="name"><xsl:value-of select="@caption"/></xsl:attribute>
          </xsl:if>
          <content>
            <body>
              <text><xsl:value-of select="@id"/></text>
              <locale><xsl:value-of select="/viewlet/@locale"/></locale>
            </body>
            <xsl:for-each select="image">
              <item type="image"><text><xsl:value-of select="@href"/></text></item>
            </xsl:for-each>
            <xsl:for-each select=".//text">
              <item type="text"><text><xsl:value-of select="."/></text></item>
            </xsl:for-each>
          </content>
        </page>
      </xsl:for-each>
    </viewlet>
  </xsl:template>
</xsl:stylesheet>
