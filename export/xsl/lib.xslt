<?xml version="1.0" encoding="UTF-8"?>
<!-- Body shared by the report templates: the report's title, then one table row per item of the
     report's xml (each element with an id: its kind, id and name, its other attributes and its
     text children, such as a result and its message). A template imports it and sets
     the title. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>
  <xsl:param name="title" select="'Report'"/>
  <xsl:param name="style" select="''"/>
  <xsl:param name="filesFolder" select="''"/>
  <xsl:template match="/">
    <html>
      <head>
        <title><xsl:value-of select="$title"/></title>
        <xsl:if test="$style != ''">
          <link rel="stylesheet" type="text/css" href="{$filesFolder}/css/{$style}.css"/>
        </xsl:if>
      </head>
      <body>
        <h1><xsl:value-of select="$title"/></h1>
        <table>
          <tr><th>Type</th><th>Id</th><th>Name</th><th>Attributes</th><th>Text</th></tr>
          <xsl:for-each select="//*[@id]">
            <tr>
              <td><xsl:value-of select="local-name()"/></td>
              <td><xsl:value-of select="@id"/></td>
              <td><xsl:value-of select="@name"/></td>
              <td>
                <xsl:for-each select="@*[local-name() != 'id' and local-name() != 'name']">
                  <div><xsl:value-of select="concat(local-name(), '=', .)"/></div>
                </xsl:for-each>
              </td>
              <td>
                <xsl:for-each select="*[not(@id) and not(*) and normalize-space() != '']">
                  <div><xsl:value-of select="concat(local-name(), ': ', .)"/></div>
                </xsl:for-each>
              </td>
            </tr>
          </xsl:for-each>
        </table>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
